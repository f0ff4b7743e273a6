// Stand-in for android.support.v4.preference.PreferenceFragment, a support-library port of the framework
// PreferenceFragment that no package registry serves. It hands on to the served port of the same fragment
// (com.github.machinarius:preferencefragment), which does the work under another package name.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
