/*
 * Lists the app's tips, each pairing a title and a body string resource with an optional drawable.
 * Only the two search tips carry a tab icon; all others use the null default.
 */
package app.meldarix.ui.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.meldarix.R

/**
 * Tipps mit Titel und Text aus `R.string.tip_*` und einem optionalen Icon.
 */
enum class SkTip(
    @StringRes val title: Int,
    @StringRes val text: Int,
    /** Icon des zugehörigen Tabs, falls vorhanden. */
    @DrawableRes val icon: Int? = null,
) {
    SearchResearch(
        R.string.tip_search_research_title, R.string.tip_search_research_text,
        icon = R.drawable.ic_tab_insights,
    ),
    SearchCompare(
        R.string.tip_search_compare_title, R.string.tip_search_compare_text,
        icon = R.drawable.ic_tab_compare,
    ),
    /**
     * Shares its body text with CompareChat and differs only in its title.
     */
    ResearchChat(R.string.tip_research_chat_title, R.string.tip_chat_text),

    ResearchMap(R.string.tip_research_map_title, R.string.tip_research_map_text),

    CompareStart(R.string.tip_compare_start_title, R.string.tip_compare_start_text),

    CompareChat(R.string.tip_compare_chat_title, R.string.tip_chat_text),

    CompareListPlacement(R.string.tip_compare_list_title, R.string.tip_compare_list_text),
}

/** Where an [SkTipAnchor]'s bubble opens relative to its anchor. */
enum class SkTipPosition { Above, Below }

/** Tips shown one after another on one screen; [currentTip] picks the first pending one. */
object SkTipGroups {
    val ResearchDetails = listOf(SkTip.ResearchChat, SkTip.ResearchMap)
}
