// Stand-in for Android's hidden Predicate interface, which Fresco 0.9.0 uses and android-all 15 lacks.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
