/*
 * Trims surrounding whitespace, then requires a full match against Android's EMAIL_ADDRESS
 * pattern.
 */
package app.meldarix.feature.auth

import android.util.Patterns

fun isValidEmail(email: String): Boolean {
    val trimmed = email.trim()
    return Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()
}
