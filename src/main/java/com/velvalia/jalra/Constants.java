package com.velvalia.jalra;

/**
 * Holds compile-time flags; code using mProApp inlines it, so recompile after changing.
 */
public class Constants {
  // Constant used to identify if the app is Pro or not
  final static boolean mProApp = false;
}
