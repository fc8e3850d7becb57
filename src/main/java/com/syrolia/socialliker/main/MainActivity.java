/*
 * Empty activity, launched when the widget's album art is tapped.
 */
package com.syrolia.socialliker.main;

import android.app.Activity;

public class MainActivity extends Activity {
}
