/*
 * Declares a string constant that is visible only within this file.
 */
package app.meldarix.feature.auth

private const val TAG = "AppleSignIn"
