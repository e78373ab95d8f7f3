/*
 * The app's text inputs: SkTextField, an outlined form field with a label, an error or hint line
 * and, for passwords, a show/hide toggle; and SkSearchField, a round single-line search pill with
 * a clear button and the keyboard's search action.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.meldarix.R
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/**
 * A single-line form field. [error] replaces [supportingText] below the field and marks it red;
 * with [isPassword] the text is masked until the eye button shows it.
 */
@Composable
fun SkTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    error: String? = null,
    supportingText: String? = null,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The theme colours are read once here and used by the placeholder, the borders, the label,
    // the cursor and the container, so the whole field follows a theme change together.
    val c = SkTheme.colors
    // The toggle starts hidden and is saveable, so a revealed password stays revealed across a
    // configuration change; it only has an effect while isPassword is true.
    var shown by rememberSaveable { mutableStateOf(false) }
    // The field is forced to one line, and its keyboard type is overridden to Password whenever
    // isPassword is set, whatever keyboardType the caller passed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = c.textTertiary) } },
        trailingIcon = if (isPassword) {
            {
                // A tap flips shown, which switches the visual transformation below between masked
                // and plain; the value passed to onValueChange is the same either way.
                IconButton(onClick = { shown = !shown }) {
                    // The icon and its label name what the next tap does: while the text is shown,
                    // the crossed-out eye and the hide label appear.
                    Icon(
                        if (shown) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = stringResource(if (shown) R.string.hide_password else R.string.show_password),
                    )
                }
            }
        } else {
            // Non-password fields get no trailing slot at all, so nothing takes space at the end
            // of the field.
            null
        },
        supportingText = (error ?: supportingText)?.let { { Text(it) } },
        isError = error != null,
        visualTransformation = if (isPassword && !shown) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else keyboardType,
            imeAction = imeAction,
        ),
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = RoundedCornerShape(SkRadius.Field),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = c.primary,
            unfocusedBorderColor = c.fieldBorder,
            errorBorderColor = c.danger,
            focusedContainerColor = c.fieldBackground,
            unfocusedContainerColor = c.fieldBackground,
            errorContainerColor = c.fieldBackground,
            focusedLabelColor = c.primary,
            unfocusedLabelColor = c.textSecondary,
            cursorColor = c.primary,
        ),
    )
}

/**
 * A 48dp search pill: a search icon, the text (or [placeholder] while empty) and, once there is
 * text, a button that clears it. The keyboard's search key calls [onSearch].
 */
@Composable
fun SkSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    onSearch: (() -> Unit)? = null,
) {
    // The colours feed the typed text, the cursor, the pill's fill and border, and the icon tints.
    val c = SkTheme.colors
    // One style is shared by the typed text and the placeholder, so the placeholder has the same
    // size and baseline as the text that replaces it.
    val textStyle = MaterialTheme.typography.bodyLarge
    // The value is fully controlled by the caller; with onSearch left null, the search key still
    // shows but pressing it does nothing.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        textStyle = textStyle.copy(color = c.textPrimary),
        cursorBrush = SolidColor(c.primary),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch?.invoke() }),
        decorationBox = { field ->
            Row(
                Modifier
                    .height(48.dp)
                    .background(c.card, CircleShape)
                    .border(1.dp, c.cardBorder, CircleShape)
                    .padding(start = SkSpacing.M, end = SkSpacing.Xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative and has no description, so screen readers skip it.
                Icon(Icons.Outlined.Search, contentDescription = null, modifier = Modifier.size(20.dp), tint = c.textSecondary)
                // This fixed gap separates the icon from the text area.
                Spacer(Modifier.width(SkSpacing.S))
                // The weighted box takes the width left between the icon and the trailing element,
                // so the clear button stays pinned at the end of the pill.
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is composed before the inner field in the same box, so the
                    // field and its cursor are drawn on top of it.
                    if (value.isEmpty()) {
                        Text(placeholder, style = textStyle, color = c.textTertiary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // The inner field must be placed exactly once inside the decoration box, or
                    // the text field is not shown or not editable.
                    field()
                }
                // The clear button appears only while there is text; for example, typing one
                // character adds it and deleting that character removes it again.
                if (value.isNotEmpty()) {
                    // Clearing goes through the caller's onValueChange with an empty string, so
                    // the caller's state stays the single source of the value; onSearch is not
                    // called.
                    IconButton(onClick = { onValueChange("") }, modifier = Modifier.size(40.dp)) {
                        Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.clear), modifier = Modifier.size(18.dp), tint = c.textSecondary)
                    }
                } else {
                    // With no text, a small gap stands in for the clear button, so the placeholder
                    // does not run into the pill's end edge.
                    Spacer(Modifier.width(SkSpacing.S))
                }
            }
        },
    )
}
