/* Stand-in for the app's image loader: a target's animation, unused. */
package com.a.a.h.a;

public interface c_2<R> {
}
