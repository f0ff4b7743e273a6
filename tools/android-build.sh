#!/usr/bin/env bash
# Android steps of the Maven build; exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin copied every AAR to target/aar/<scope>/.
#  1. installs Debian's aapt (v1), android-framework-res and unzip when missing;
#  2. unpacks each AAR; puts its classes.jar (and libs/*.jar) into target/classes
#     (test-scope AARs, e.g. androidx.test:monitor, into target/test-classes);
#  3. runs aapt over src/main/res plus every compile-scope AAR's res/, giving
#       target/generated-sources/r/**/R.java  for the app package, every library package and
#                                             the extra packages given as 3rd argument
#       target/resources.ap_                  binary resources (+ assets) for Robolectric;
#  4. writes target/test-classes/com/android/tools/test_config.properties, which tells
#     Robolectric where the manifest and the resource apk are.
# usage: android-build.sh <basedir> <build directory> [extra R packages, colon-separated]
set -euo pipefail
base=$1
target=$2
extra_packages=${3:-}
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "[android-build] installing Debian packages aapt android-framework-res unzip" >&2
  sudo=; [ "$(id -u)" -eq 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

package_of() { grep -o 'package="[^"]*"' "$1" | head -n1 | cut -d'"' -f2; }

# 2. unpack AARs: target/aar/<scope>/<groupId>.<artifactId>-<version>/
unpack() { # <scope> <classes dir>
  local aar dir
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  return 0
}
mkdir -p "$target/classes" "$target/test-classes"
unpack compile "$target/classes"
unpack test "$target/test-classes"

# 3. aapt
manifest=$base/src/main/AndroidManifest.xml
[ -f "$manifest" ] || { echo "[android-build] missing $manifest" >&2; exit 1; }
app_package=$(package_of "$manifest")
res_dirs=()
[ -d "$base/src/main/res" ] && res_dirs+=(-S "$base/src/main/res")
for lib_manifest in "$target"/aar/compile/*/AndroidManifest.xml; do
  [ -e "$lib_manifest" ] || continue
  lib=${lib_manifest%/AndroidManifest.xml}
  [ -d "$lib/res" ] && res_dirs+=(-S "$lib/res")
  p=$(package_of "$lib_manifest")
  case ":$app_package:$extra_packages:" in
    *":$p:"*) ;;  # already there (two AARs may share a package)
    *) extra_packages=$extra_packages${extra_packages:+:}$p ;;
  esac
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_dirs[@]}" "${assets[@]}" \
  ${extra_packages:+--extra-packages "$extra_packages"} \
  -J "$gen" -F "$target/resources.ap_"

# 4. Robolectric's build-system API file
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
