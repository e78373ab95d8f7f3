/*
 * Renders an AI chat about one research or comparison entity, backed by a ChatViewModel that is
 * created once per chat identity and whose state flow decides everything on screen. The body is
 * picked in a fixed priority order: loading, locked paywall, load error, missing consent, starter
 * questions, and finally the message list. The composer footer exists only when access is granted,
 * a chat id is known and consent is given. Reporting goes through one shared nullable
 * reportTarget: the header menu, a bubble long-press or a TalkBack action fills it, and
 * AIReportSheetHost clears it on dismiss. Only complete assistant replies can be reported
 * (ChatItemContent). The helpers are the overflow menu, the message bubble and the composer.
 */
package app.meldarix.feature.chat

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.meldarix.R
import app.meldarix.data.model.AIReportEntityType
import app.meldarix.data.model.AIReportTarget
import app.meldarix.data.model.ChatKind
import app.meldarix.data.model.ChatMessage
import app.meldarix.di.appContainer
import app.meldarix.feature.ai.AIConsentRequired
import app.meldarix.feature.ai.AINotice
import app.meldarix.feature.ai.AIReportSheetHost
import app.meldarix.feature.ai.rememberAIConsentGate
import app.meldarix.feature.store.StoreChatPaywall
import app.meldarix.feature.store.StoreSheet
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.EmptyState
import app.meldarix.ui.components.ErrorState
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.LocalGlassHaze
import app.meldarix.ui.components.MarkdownText
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.glassBackground
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Number of randomized starter suggestions shown in the empty state. */
private const val SUGGESTIONS_SHOWN = 3

/** Locked-state message — wording differs by chat kind. */
@StringRes
private fun unavailableText(kind: ChatKind): Int =
    if (kind == ChatKind.Research) R.string.chat_unavailable_research else R.string.chat_unavailable_compare

/** Canned questions per entry point; a random few appear as starters. */
private fun suggestions(kind: ChatKind): List<Int> = if (kind == ChatKind.Research) listOf(
    R.string.chat_q_breakfast, R.string.chat_q_parking, R.string.chat_q_safe,
    R.string.chat_q_center, R.string.chat_q_rooms_cold, R.string.chat_q_late_checkout,
    R.string.chat_q_taxi, R.string.chat_q_tours, R.string.chat_q_contactless,
) else listOf(
    R.string.chat_q_best_breakfast, R.string.chat_q_staff, R.string.chat_q_gym,
    R.string.chat_q_downtown, R.string.chat_q_why_winner, R.string.chat_q_best_parking,
    R.string.chat_q_extra_services,
)

/**
 * Hosts the whole chat for one kind and entity; hotelName is only a header title, and only for
 * Research chats.
 */
@Composable
fun ChatScreen(
    kind: ChatKind,
    entityId: String,
    hotelName: String? = null,
    onBack: () -> Unit,
) {
    // The container supplies the chat and account sources passed to the ViewModel and the AI
    // consent flow read below.
    val container = LocalContext.current.appContainer
    // Keyed on the chat identity so each chat gets its own ViewModel.
    val vm =
        viewModel<ChatViewModel>(key = "chat-$kind-$entityId") {
            // The factory runs only when no ViewModel exists yet for this key, so kind and
            // entityId are fixed for its lifetime. Because the key joins the string form of kind
            // with entityId, two entities of the same kind still get separate ViewModels.
            ChatViewModel(kind, entityId, container.chats, container.account)
        }
    // Collection pauses while the lifecycle is below STARTED, so streamed updates are not applied
    // in the background.
    val stateHolder = vm.state.collectAsStateWithLifecycle()
    val state by stateHolder
    // Saved so the composer survives configuration changes.
    var input by rememberSaveable { mutableStateOf("") }
    // Shared by the auto-scroll effect and the LazyColumn. While the empty state or any other
    // non-list body is shown, the list is not composed and reports zero items.
    val listState = rememberLazyListState()
    val colors = SkTheme.colors
    // Saveable, so an open store sheet is still open after a configuration change.
    var showStore by rememberSaveable { mutableStateOf(false) }
    // This one flag gates the header menu, the footer and the consent-required body.
    val consentGranted by container.aiConsent.isGranted.collectAsStateWithLifecycle()
    val consentGate = rememberAIConsentGate()
    // The gate's sheet is composed on every pass. The consent-required branch below calls
    // consentGate::review.
    consentGate.Sheet()
    // Report target (a single reply), separate from the global first-use consent gate.
    val reportTargetHolder = remember { mutableStateOf<AIReportTarget?>(null) }
    var reportTarget by reportTargetHolder
    // The host is always composed and receives null when nothing is being reported. Plain
    // remember, not saveable, so a pending report target is dropped on a configuration change.
    AIReportSheetHost(target = reportTarget, onDismiss = { reportTarget = null })
    // Every kind other than Research maps to the Compare report type.
    val chatEntityType = if (kind == ChatKind.Research) AIReportEntityType.Research else AIReportEntityType.Compare

    // Store sheet opened from the paywall; access is reloaded when it closes.
    if (showStore) StoreSheet(onDismiss = { showStore = false; vm.load() })
    // Follow the newest reply as it streams in (token-by-token grows the last
    // message; while waiting for the first token, the "thinking" indicator shows).
    LaunchedEffect(state.messages.size, state.messages.lastOrNull()?.content?.length, state.isThinking) {
        // The count includes the notice item and, while thinking, the indicator row, so the last
        // index is the indicator when it shows. Example: two messages plus the notice plus the
        // thinking row gives 4 items and a scroll to index 3. When the count is 0 nothing scrolls.
        val count = listState.layoutInfo.totalItemsCount
        if (count > 0) listState.animateScrollToItem(count - 1)
    }
    // imePadding lifts the footer composer above the soft keyboard.
    TransparentHeaderLayout(
        modifier = Modifier.imePadding(),
        header = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircleIconButton(
                    icon = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    onClick = onBack,
                )
                // Chat-with-that-hotel: the header shows the hotel being talked about.
                // Compare keeps a generic title.
                val title =
                    if (kind == ChatKind.Research && !hotelName.isNullOrBlank()) hotelName
                    else stringResource(
                        if (kind == ChatKind.Research) R.string.chat_with_research
                        else R.string.chat_with_compare,
                    )
                // weight(1f) takes the remaining row width, keeping the overflow menu at the end.
                // Long hotel names end in an ellipsis on one line.
                Text(
                    title,
                    style = MaterialTheme.typography.titleMedium,
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier =
                        Modifier
                            .padding(
                                start = SkSpacing.M,
                            )
                            .weight(1f),
                )
                // Reporting anchors on the latest non-empty assistant reply and
                // waits while a message is being sent.
                if (state.chatId != null && consentGranted) {
                    // An assistant message with blank content is skipped, so the report falls back
                    // to the latest assistant reply that has text. User messages are never chosen
                    // here.
                    val latestAi = state.messages.lastOrNull { !it.isUser && it.content.isNotBlank() }
                    // Reporting is disabled when no reply qualifies or while a send is in flight.
                    val canReport = latestAi != null && !state.isSending
                    // Shown only once a chat id exists and consent is granted, the same conditions
                    // the composer needs apart from access.
                    ChatMoreMenu(
                        reportEnabled = canReport,
                        onReport = {
                            if (latestAi != null) reportChatMessage(chatEntityType, entityId, stateHolder, reportTargetHolder, latestAi)
                        },
                    )
                }
            }
        },
        footer =
            if (!state.accessDenied && state.chatId != null && consentGranted) {
                {
                    // A send error appears above the composer, not in the message list.
                    Column {
                        // sendError holds a string resource id, resolved here.
                        state.sendError?.let {
                            SkAlertBox(
                                stringResource(it),
                                AlertKind.Danger,
                                Modifier.padding(horizontal = SkSpacing.L, vertical = SkSpacing.Xs),
                            )
                        }
                        // The field is disabled while sending. onSend passes the current text to
                        // the ViewModel, which clears the field only once the reply has come, so a
                        // failed send keeps the text.
                        ChatInput(
                            value = input,
                            onValueChange = { input = it },
                            enabled = !state.isSending,
                            onSend = { vm.send(input) { input = "" } },
                        )
                    }
                }
            } else {
                // A null footer removes the composer entirely while access is denied, no chat id
                // is known or consent is missing.
                null
            },
    ) { padding ->
        when {
            // The first matching branch wins. Loading hides everything else, and a denied plan
            // shows the paywall even when a load error or missing consent also holds. The consent
            // prompt appears only after a successful load.
            state.isLoading ->
                LoadingState(Modifier.stateArea(padding))
            // Access not granted for this plan: locked paywall that opens the store.
            state.accessDenied ->
                StoreChatPaywall(
                    stringResource(unavailableText(kind)),
                    { showStore = true },
                    Modifier.stateArea(padding),
                )
            // The branch condition has just checked loadError for null, which the !! relies on.
            // Retry calls vm.load again.
            state.loadError != null ->
                ErrorState(
                    stringResource(state.loadError!!),
                    ChatViewModelLoad(vm),
                    Modifier.stateArea(padding),
                )
            // First-use AI consent is required before a chat can be opened.
            !consentGranted ->
                AIConsentRequired(
                    AIConsentGateReview(consentGate),
                    Modifier.stateArea(padding),
                )
            // Starter questions appear only when loading succeeded, access and consent are in
            // place, and there are no messages yet.
            state.messages.isEmpty() ->
                // Starter questions fill the empty state (random few, localized).
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // The scroll plus a minimum height of the viewport lets Arrangement.Center
                    // center the content when it fits and scroll it when it is taller, for example
                    // with a large font scale.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .heightIn(min = maxHeight)
                            .padding(padding)
                            .padding(bottom = LocalBottomBarInset.current)
                            .padding(SkSpacing.L),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The empty-state message wording follows the chat kind.
                        EmptyState(
                            icon = Icons.Outlined.Chat,
                            title = stringResource(R.string.chat_empty_title),
                            text =
                                stringResource(
                                    if (kind == ChatKind.Research) R.string.chat_empty_research else R.string.chat_empty_compare,
                                ),
                        )
                        // The AI notice is shown above the starters too, matching the first item
                        // of the message list.
                        AINotice(
                            stringResource(R.string.ai_chat_notice),
                            Modifier.padding(bottom = SkSpacing.S),
                        )
                        // Re-rolled only when the entry point changes, not on every recomposition.
                        val questions =
                            rememberSaveable(kind) {
                                // Shuffling then taking 3 picks a random 3 of the 9 Research or 7
                                // Compare prompts. The result is stored as an IntArray so it can
                                // be saved, keeping the same picks across configuration changes
                                // until kind changes.
                                suggestions(kind).shuffled().take(SUGGESTIONS_SHOWN).toIntArray()
                            }
                        Column(
                            Modifier.fillMaxWidth().padding(top = SkSpacing.M),
                            verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Each starter sends its localized text straight to the ViewModel,
                            // without touching the composer text.
                            questions.forEach { res ->
                                val text = stringResource(res)
                                // Clickable pill, capped at 300dp wide so long questions wrap.
                                Surface(
                                    onClick = { vm.send(text) },
                                    modifier = Modifier.widthIn(max = 300.dp),
                                    shape = RoundedCornerShape(24.dp),
                                    color = colors.card,
                                    border = BorderStroke(1.dp, colors.cardBorder),
                                ) {
                                    Text(
                                        text,
                                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                                        color = colors.textPrimary,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                }
                            }
                        }
                    }
                }
            else -> {
                // The layout's padding goes into contentPadding rather than a modifier, so
                // messages can scroll under the transparent header and footer.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding =
                        PaddingValues(
                            start = SkSpacing.L,
                            top = padding.calculateTopPadding() + SkSpacing.S,
                            end = SkSpacing.L,
                            bottom = padding.calculateBottomPadding() + SkSpacing.S,
                        ),
                    verticalArrangement = Arrangement.spacedBy(SkSpacing.S),
                ) {
                    // The notice is always the first list item with a fixed key, so the item count
                    // is the message count plus one.
                    item(key = "ai-notice") {
                        AINotice(stringResource(R.string.ai_chat_notice), Modifier.padding(bottom = SkSpacing.Xs))
                    }
                    // Message ids serve as lazy keys. They must be unique, because LazyColumn
                    // rejects duplicate keys. ChatItemContent draws each bubble and gives only
                    // complete assistant replies a report action.
                    val messages = state.messages
                    items(
                        messages.size,
                        key = ChatItemKeyAt({ (it as ChatMessage).id }, messages),
                        itemContent = ChatItemContent(messages, chatEntityType, entityId, stateHolder, reportTargetHolder).content,
                    )
                    // The indicator is the last item and has no key, and its appearance also
                    // triggers the auto-scroll effect through isThinking.
                    if (state.isThinking) {
                        item {
                            Row(
                                Modifier.padding(SkSpacing.S),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = colors.primary,
                                    strokeWidth = 2.dp,
                                )
                                Text(
                                    stringResource(R.string.chat_thinking),
                                    color = colors.textSecondary,
                                    modifier = Modifier.padding(start = SkSpacing.S),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Points the report sheet at [message], a reply in the chat of [state]. state.chatId is read at
 * call time, so the chat id current when the user taps report is used. An undelivered message is
 * never reported.
 */
internal fun reportChatMessage(
    entityType: AIReportEntityType,
    entityId: String,
    state: State<ChatUiState>,
    reportTarget: MutableState<AIReportTarget?>,
    message: ChatMessage,
) {
    if (message.id.startsWith(UNDELIVERED_ID_PREFIX)) return
    // The whole message content travels as the snippet, with no trimming.
    reportTarget.value = AIReportTarget(
        entityType = entityType,
        entityId = entityId,
        chatId = state.value.chatId,
        aiMessageId = message.id,
        aiSnippet = message.content,
    )
}

/** App-bar overflow holding the report action for the conversation. */
@Composable
private fun ChatMoreMenu(reportEnabled: Boolean, onReport: () -> Unit) {
    // Local to each menu instance and not saved, so the menu starts closed after a configuration
    // change.
    var expanded by remember { mutableStateOf(false) }
    Box {
        CircleIconButton(
            icon = Icons.Outlined.MoreVert,
            contentDescription = stringResource(R.string.more_actions),
            onClick = { expanded = true },
        )
        // Placed inside the same Box as the button, so the dropdown anchors to it.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The menu closes before the callback runs, so the report sheet does not open under a
            // still-open dropdown.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.ai_report_action)) },
                onClick = {
                    expanded = false
                    onReport()
                },
                leadingIcon = { Icon(Icons.Outlined.Info, contentDescription = null) },
                enabled = reportEnabled,
            )
        }
    }
}

/**
 * Aligns user messages to the end and assistant messages to the start. A long-press menu and an
 * accessibility action are added only when onReport is non-null (ChatItemContent passes one for
 * complete assistant replies only).
 */
@Composable
internal fun MessageBubble(message: ChatMessage, onReport: (() -> Unit)? = null) {
    val colors = SkTheme.colors
    // Long-press report: a menu entry and a TalkBack custom action carry the same action.
    var menu by remember { mutableStateOf(false) }
    // Resolved during composition, because stringResource cannot be called inside the semantics or
    // click lambdas.
    val reportLabel = stringResource(R.string.ai_report_action)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start,
    ) {
        Box {
            // The 6dp corner marks the bubble's tail on the side it is aligned to: bottom-end for
            // user messages, bottom-start for replies.
            val bubbleShape =
                RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp,
                    bottomStart = if (message.isUser) 20.dp else 6.dp,
                    bottomEnd = if (message.isUser) 6.dp else 20.dp,
                )
            // User bubbles take the primary fill and onPrimary text. Replies use the card colour.
            val bubbleColor = if (message.isUser) colors.primaryFill else colors.card
            Surface(
                modifier =
                    Modifier
                        .widthIn(max = 320.dp)
                        .then(
                            if (onReport != null) {
                                // With Unit as the key, the gesture detector is not restarted on
                                // recomposition; it only sets the menu flag. The custom action
                                // calls onReport directly and returns true to signal it was
                                // handled.
                                Modifier
                                    .pointerInput(Unit) { detectTapGestures(onLongPress = { menu = true }) }
                                    .semantics { customActions = listOf(CustomAccessibilityAction(reportLabel) { onReport(); true }) }
                            } else {
                                Modifier
                            },
                        ),
                shape = bubbleShape,
                color = bubbleColor,
            ) {
                // User text renders plainly, while assistant replies are parsed as Markdown.
                if (message.isUser) {
                    Text(
                        message.content,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        color = colors.onPrimary,
                    )
                } else {
                    // Assistant replies render as Markdown.
                    MarkdownText(
                        text = message.content,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        color = colors.textPrimary,
                    )
                }
            }
            // The menu is a sibling of the Surface inside the Box, so it anchors to the bubble
            // rather than the full-width row.
            if (onReport != null) {
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    DropdownMenuItem(
                        text = { Text(reportLabel) },
                        onClick = {
                            menu = false
                            onReport()
                        },
                        leadingIcon = { Icon(Icons.Outlined.Info, contentDescription = null) },
                    )
                }
            }
        }
    }
}

/** Message composer built on a plain [BasicTextField]. */
@Composable
private fun ChatInput(value: String, onValueChange: (String) -> Unit, enabled: Boolean, onSend: () -> Unit) {
    // Stateless composer: the caller owns the text, the enabled flag and what sending does.
    val colors = SkTheme.colors
    // navigationBarsPadding keeps the field above the system navigation bar. Bottom alignment
    // keeps the button level with the last line as the field grows.
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(SkSpacing.M),
        verticalAlignment = Alignment.Bottom,
    ) {
        // A null haze means no glass backdrop is provided, which selects the opaque card variant
        // for both the field and the button.
        val haze = LocalGlassHaze.current
        // Transparent over the glass backdrop, card-coloured otherwise.
        Surface(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(24.dp),
            color = if (haze != null) Color.Transparent else colors.card,
            shadowElevation = 2.dp,
        ) {
            Box {
                // The glass layer is the first child, so it draws beneath the text field, and
                // matchParentSize sizes it to the field.
                if (haze != null) Box(Modifier.matchParentSize().glassBackground(haze, RoundedCornerShape(24.dp)))
                // At least 48dp high. The field grows to 5 lines and then scrolls inside.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .padding(horizontal = 18.dp, vertical = 13.dp),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = colors.textPrimary),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    maxLines = 5,
                    cursorBrush = SolidColor(colors.primary),
                    decorationBox = { inner ->
                        if (value.isEmpty()) {
                            // The placeholder appears only when the value is empty;
                            // whitespace-only text hides it, yet still cannot be sent.
                            Text(
                                stringResource(R.string.chat_placeholder),
                                color = colors.textTertiary,
                            )
                        }
                        inner()
                    },
                )
            }
        }
        // Gap between the field and the send button.
        Spacer(Modifier.size(SkSpacing.S))
        // For example, "  " while enabled yields false because the text is blank, and any text
        // while sending yields false because enabled is false.
        val canSend = enabled && value.isNotBlank()
        // Glass variant: a transparent circular Surface with its own glass layer and a tint that
        // changes with canSend.
        if (haze != null) {
            Surface(
                onClick = onSend,
                modifier = Modifier.size(48.dp),
                enabled = canSend,
                shape = CircleShape,
                color = Color.Transparent,
                shadowElevation = 2.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // When sendable, a 0.75-alpha primary tint; otherwise a faint 0.4-alpha card
                    // tint.
                    val tint =
                        if (canSend) colors.primaryFill.copy(alpha = 0.75f) else colors.card.copy(alpha = 0.4f)
                    Box(Modifier.matchParentSize().glassBackground(haze, CircleShape, tint))
                    // A disabled composer means a send is in flight, so a spinner replaces the
                    // icon whatever the text is.
                    if (!enabled) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = colors.primary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            Icons.AutoMirrored.Filled.Send,
                            stringResource(R.string.send),
                            tint = if (canSend) colors.onPrimary else colors.textTertiary,
                        )
                    }
                }
            }
        } else {
            // Only the enabled colours are overridden; disabled colours come from the library
            // defaults.
            FilledIconButton(
                onClick = onSend,
                modifier = Modifier.size(48.dp),
                enabled = canSend,
                colors =
                    IconButtonDefaults.filledIconButtonColors(
                        containerColor = colors.primaryFill,
                        contentColor = colors.onPrimary,
                    ),
            ) {
                // Same rule as the glass variant: the spinner shows while disabled, and here it is
                // tinted onPrimary to sit on the filled container.
                if (!enabled) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = colors.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(R.string.send),
                    )
                }
            }
        }
    }
}
