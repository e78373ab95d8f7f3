/*
 * The password rules the server enforces, checked on the client as the user types: at least
 * eight characters, a Latin letter, a digit and a special character (anything but a Latin letter,
 * a digit or white space).
 */
package app.meldarix.feature.settings

data class PasswordRules(
    val minChars: Boolean,
    val latinLetter: Boolean,
    val digit: Boolean,
    val specialChar: Boolean,
) {
    val allMet: Boolean get() = minChars && latinLetter && digit && specialChar

    companion object {
        const val MIN_LENGTH = 8

        fun of(password: String) = PasswordRules(
            minChars = password.length >= MIN_LENGTH,
            latinLetter = password.any { it in 'a'..'z' || it in 'A'..'Z' },
            digit = password.any { it in '0'..'9' },
            specialChar = password.any { it !in 'a'..'z' && it !in 'A'..'Z' && it !in '0'..'9' && !it.isWhitespace() },
        )
    }
}
