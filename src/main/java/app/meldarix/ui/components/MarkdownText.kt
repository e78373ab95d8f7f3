/*
 * Shows the small Markdown subset the AI texts use, with plain Compose text: paragraphs split by
 * blank lines, "#" headings, bullet lines ("-", "*", "•") and numbered lines ("1."), and **bold**
 * runs inside any of them. Everything else is shown as written.
 */
package app.meldarix.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** One block of the text: a heading (level 1-6), a list line with its marker, or a paragraph. */
private sealed class MdBlock {
    data class Heading(val level: Int, val text: String) : MdBlock()
    data class Item(val marker: String, val text: String) : MdBlock()
    data class Paragraph(val text: String) : MdBlock()
}

private val HeadingLine = Regex("^(#{1,6})\\s+(.*)$")
private val BulletLine = Regex("^[-*•]\\s+(.*)$")
private val NumberedLine = Regex("^(\\d+[.)])\\s+(.*)$")

private fun markdownBlocks(text: String): List<MdBlock> {
    val blocks = mutableListOf<MdBlock>()
    val paragraph = mutableListOf<String>()
    fun endParagraph() {
        if (paragraph.isNotEmpty()) blocks += MdBlock.Paragraph(paragraph.joinToString("\n"))
        paragraph.clear()
    }
    for (raw in text.lines()) {
        val line = raw.trim()
        val heading = HeadingLine.find(line)
        val bullet = BulletLine.find(line)
        val numbered = NumberedLine.find(line)
        when {
            line.isEmpty() -> endParagraph()
            heading != null -> { endParagraph(); blocks += MdBlock.Heading(heading.groupValues[1].length, heading.groupValues[2]) }
            bullet != null -> { endParagraph(); blocks += MdBlock.Item("•", bullet.groupValues[1]) }
            numbered != null -> { endParagraph(); blocks += MdBlock.Item(numbered.groupValues[1], numbered.groupValues[2]) }
            else -> paragraph += line
        }
    }
    endParagraph()
    return blocks
}

/** [text] with each **…** run in bold; an unpaired "**" stays as written. */
private fun boldRuns(text: String): AnnotatedString = buildAnnotatedString {
    val parts = text.split("**")
    parts.forEachIndexed { i, part ->
        when {
            i % 2 == 0 -> append(part)
            // The last odd part has no closing marker: keep its opening "**".
            i == parts.lastIndex -> { append("**"); append(part) }
            else -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) }
        }
    }
}

/** Renders the Markdown subset of [text] as a column of text blocks in [style] and [color]. */
@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = SkTheme.colors.textPrimary,
) {
    val blocks = remember(text) { markdownBlocks(text) }
    val typography = MaterialTheme.typography
    Column(modifier, verticalArrangement = Arrangement.spacedBy(SkSpacing.S)) {
        blocks.forEach { block ->
            when (block) {
                is MdBlock.Heading -> Text(
                    boldRuns(block.text),
                    style = if (block.level <= 2) typography.titleMedium else typography.titleSmall,
                    color = color,
                )
                is MdBlock.Item -> Row {
                    Text(block.marker, style = style, color = color, modifier = Modifier.padding(end = SkSpacing.S))
                    Text(boldRuns(block.text), style = style, color = color)
                }
                is MdBlock.Paragraph -> Text(boldRuns(block.text), style = style, color = color)
            }
        }
    }
}
