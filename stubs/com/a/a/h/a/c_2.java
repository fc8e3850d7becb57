/* Stand-in for the app's bundled image loader: the animation handed to a target, unused here. */
package com.a.a.h.a;

public interface c_2<R> {
}
