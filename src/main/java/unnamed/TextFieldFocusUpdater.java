/*
 * Focus-change callback for a text field that acts only when the reported focus differs from the
 * stored one. It then stores the new value, calls b.g or b.e depending on focus, enabled and
 * read-only, and on gaining focus launches a coroutine with the focus requester and layout data.
 * On losing focus it clears the selection.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TextFieldFocusUpdater implements Function1 {
   public TextFieldCoreState textFieldState;
   public boolean enabled;
   public TextUndoManager undoManager;
   public TextLayoutStateHolder textLayoutState;
   public androidx.compose.ui.text.input.b visualTransformation;
   public OffsetMappingHolder offsetMapping;
   public boolean readOnly;
   public TextSelectionHandler scrollState;
   public kotlinx.coroutines.i scope;
   public FocusRequestHandler focusRequester;

    @Override
    public final Object invoke(Object focusState) {
        Unit unit = Unit.INSTANCE;
        TextFieldCoreState fieldState = this.textFieldState;
        boolean isEnabled = this.enabled;
        boolean isReadOnly = this.readOnly;
        TextUndoManager undoManager = this.undoManager;
        TextLayoutStateHolder layoutState = this.textLayoutState;
        androidx.compose.ui.text.input.b transformation = this.visualTransformation;
        OffsetMappingHolder mapping = this.offsetMapping;
        TextSelectionHandler selectionHandler = this.scrollState;
        kotlinx.coroutines.i coroutineScope = this.scope;
        FocusRequestHandler requester = this.focusRequester;
        FocusStateSnapshot newFocusState = (FocusStateSnapshot)focusState;
        // Same focus as already stored means nothing changed, so repeated events with the same
        // value return at once without side effects.
        if(fieldState.hasFocus() == newFocusState.isFocused()) {
            return unit;
        }

        boolean focused = newFocusState.isFocused();
        // The new focus is written before the branch below so that it is already stored when
        // hasFocus is tested.
        fieldState.hasFocusState.setValue(focused);
        // Only a focused, enabled, writable field takes the b.g path; any other case, a focused
        // read-only field included, goes to b.e.
        if(fieldState.hasFocus() && isEnabled && !isReadOnly) {
            androidx.compose.foundation.text.b.g(undoManager, fieldState, layoutState, transformation, mapping);
        }
        else {
            androidx.compose.foundation.text.b.e(fieldState);
        }

        if(newFocusState.isFocused()) {
            LayoutResultHolder layoutResult = fieldState.getLayoutResult();
            // When getLayoutResult returns null, no coroutine is launched for this focus gain.
            if(layoutResult != null) {
                // The mask 3 leaves the launch context and start mode at their defaults; the
                // suspend lambda gets the requester, layout state, field state, layout result and
                // mapping.
                kotlinx.coroutines.a.c(coroutineScope, null, null, new MergedSuspendLambda(requester, layoutState, fieldState, layoutResult, mapping, null, (byte)2), 3, null);
            }
        }

        if(!newFocusState.isFocused()) {
            // Only losing focus clears the selection; gaining focus leaves any selection in place.
            selectionHandler.clearSelection(null);
        }

        return unit;
    }
}
