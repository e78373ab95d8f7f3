/*
 * Returns null for any item, so items share no content type.
 */
package app.meldarix.feature.checks

private val NoContentType = { _: Any? -> null }
