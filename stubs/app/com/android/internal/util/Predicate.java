// Stand-in for the framework-internal interface com.android.internal.util.Predicate, which ACRA 4.9.2
// (org.acra.util.IOUtils) still uses and which newer Android platforms, SDK 35 among them, no longer have.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
