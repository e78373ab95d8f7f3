/*
 * Two-argument function that re-invokes one of many composable calls chosen by $tag. It takes that
 * call's arguments from firstArg, secondArg and thirdArg and its flags from changedFlags. Each
 * branch casts the fields to its own types, so they must be filled for the tag the object was
 * built with, or a ClassCastException follows. The caller's second argument is unboxed and then
 * dropped. Every branch passes changedFlags through d0.a with 1 ORed in, then returns kotlin.b0.a.
 */
package unnamed;

public final class SwitchedComposableLambda implements kotlin.jvm.functions.c {

    // Selects which composable invoke() re-runs.
    public final byte $tag;

    public int changedFlags;
    public Object thirdArg;
    public Object secondArg;
    public Object firstArg;

    public SwitchedComposableLambda(byte tag) {
        this.$tag = tag;
    }

    @Override // kotlin.jvm.functions.c
    public final Object invoke(Object composerFromCaller, Object changedFlagsFromCaller) {
        switch (this.$tag) {
            // Passes firstArg, secondArg and thirdArg to LifecycleEffects.stateEffect in that
            // order, as a lifecycle state, a one-argument function and a no-argument function.
            case 0: {
                androidx.lifecycle.q $previousState = (androidx.lifecycle.q) firstArg;
                kotlin.jvm.functions.b $effect = (kotlin.jvm.functions.b) secondArg;
                kotlin.jvm.functions.a $onStopped = (kotlin.jvm.functions.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                LifecycleEffects.stateEffect($previousState, $effect, $onStopped, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // The order differs from the fields here: thirdArg, a no-argument function, goes
            // first, then firstArg as androidx.compose.ui.window.a and secondArg as the content
            // lambda.
            case 1: {
                kotlin.jvm.functions.a $onDismissRequest = (kotlin.jvm.functions.a) thirdArg;
                androidx.compose.ui.window.a $properties = (androidx.compose.ui.window.a) firstArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) secondArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                DialogHost.dialog($onDismissRequest, $properties, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Keeps field order: firstArg as SelectedItem, secondArg as $contentAlignment and
            // thirdArg as the content lambda.
            case 2: {
                SelectedItem $selected = (SelectedItem) firstArg;
                androidx.compose.ui.b $contentAlignment = (androidx.compose.ui.b) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                SelectionBox.selectionBox($selected, $contentAlignment, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // secondArg, the factory function, leads, then firstArg as the modifier and thirdArg
            // as the update function; filling the fields by call order would swap factory and
            // modifier.
            case 3: {
                kotlin.jvm.functions.b $factory = (kotlin.jvm.functions.b) secondArg;
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) firstArg;
                kotlin.jvm.functions.b $update = (kotlin.jvm.functions.b) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.compose.ui.viewinterop.a.a($factory, $modifier, $update, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Calls itemContent on the LazyItemProvider in firstArg with secondArg and thirdArg
            // uncast. Unlike the other branches, it ORs 1 into the result of d0.a rather than into
            // changedFlags first.
            case 4: {
                LazyItemProvider $this = (LazyItemProvider) firstArg;
                Object $index = secondArg;
                Object $this_itemContent = thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                $this.itemContent($index, $this_itemContent, $composer, androidx.compose.runtime.d0.a($$changed) | 1);
                return kotlin.b0.a;
            }
            // The receiver comes from firstArg and is not passed as an argument; secondArg goes in
            // as ContentArgument and thirdArg as content.
            case 5: {
                ScopedContentHost $navDeepLink = (ScopedContentHost) firstArg;
                ContentArgument $navArgument = (ContentArgument) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                $navDeepLink.provideContent($navArgument, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Hands TextStyleSpec, ContentColorSpec and content to
            // androidx.compose.ui.platform.b.a in field order; the flags are combined into
            // $$changed2 before d0.a.
            case 6: {
                TextStyleSpec $textStyle = (TextStyleSpec) firstArg;
                ContentColorSpec $contentColor = (ContentColorSpec) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                int $$changed2 = 1 | $$changed;
                androidx.compose.runtime.a0 compositionLocal = androidx.compose.ui.platform.b.a;
                androidx.compose.ui.platform.b.a($textStyle, $contentColor, $content, $composer, androidx.compose.runtime.d0.a($$changed2));
                return kotlin.b0.a;
            }
            // IconButtonHost.iconButton takes the IconButtonColorSpec from firstArg, a modifier
            // from secondArg and content from thirdArg.
            case 7: {
                IconButtonColorSpec $iconButtonColors = (IconButtonColorSpec) firstArg;
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                IconButtonHost.iconButton($iconButtonColors, $modifier, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Here the modifier sits in firstArg, not in secondArg as in case 7, followed by
            // TextColorSpec and content.
            case 8: {
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) firstArg;
                TextColorSpec $colors = (TextColorSpec) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.compose.foundation.text.b.b($modifier, $colors, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // CopyDialog.copyDialogContent gets a CopyDialogScope, a TextCopier and a no-argument
            // dismiss function, in field order.
            case 9: {
                CopyDialogScope $this$Surface = (CopyDialogScope) firstArg;
                TextCopier $copier = (TextCopier) secondArg;
                kotlin.jvm.functions.a $dismissContent = (kotlin.jvm.functions.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                CopyDialog.copyDialogContent($this$Surface, $copier, $dismissContent, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Calls animatedContent on the AnimatedContentHost in firstArg. secondArg is passed
            // uncast as the target state, so any object is accepted.
            case 10: {
                AnimatedContentHost $this_AnimatedContent = (AnimatedContentHost) firstArg;
                Object $targetState = secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                $this_AnimatedContent.animatedContent($targetState, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Cases 11 and 12 share a shape: firstArg is the lifecycle state, thirdArg the holder
            // passed second and secondArg the block passed last. They differ only in holder type
            // and in calling b.b or b.e.
            case 11: {
                androidx.lifecycle.q $minActiveState = (androidx.lifecycle.q) firstArg;
                androidx.lifecycle.compose.f $holder = (androidx.lifecycle.compose.f) thirdArg;
                kotlin.jvm.functions.b $block = (kotlin.jvm.functions.b) secondArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.lifecycle.compose.b.b($minActiveState, $holder, $block, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Same argument shuffle as case 11 but with an androidx.lifecycle.compose.h holder, so
            // storing the other tag's holder fails the cast.
            case 12: {
                androidx.lifecycle.q $minActiveState = (androidx.lifecycle.q) firstArg;
                androidx.lifecycle.compose.h $holder = (androidx.lifecycle.compose.h) thirdArg;
                kotlin.jvm.functions.b $block = (kotlin.jvm.functions.b) secondArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.lifecycle.compose.b.e($minActiveState, $holder, $block, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // NavEntryContent.navEntry receives a back stack entry, an AnimatedRouteScope and
            // content, in field order.
            case 13: {
                androidx.navigation.b $backStackEntry = (androidx.navigation.b) firstArg;
                AnimatedRouteScope $animatedVisibilityScope = (AnimatedRouteScope) secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                NavEntryContent.navEntry($backStackEntry, $animatedVisibilityScope, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Calls routeContent on the AnimatedRouteScope in firstArg, with secondArg uncast as
            // the entry and thirdArg as content.
            case 14: {
                AnimatedRouteScope $this_composable = (AnimatedRouteScope) firstArg;
                Object $entry = secondArg;
                androidx.compose.runtime.internal.a $content = (androidx.compose.runtime.internal.a) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                $this_composable.routeContent($entry, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Forwards two two-argument functions and a $contentPadding value from the fields, in
            // order, to androidx.compose.material3.a0.b.
            case 15: {
                kotlin.jvm.functions.c $textField = (kotlin.jvm.functions.c) firstArg;
                kotlin.jvm.functions.c $placeholder = (kotlin.jvm.functions.c) secondArg;
                androidx.compose.foundation.layout.j0 $contentPadding = (androidx.compose.foundation.layout.j0) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                float ignored = androidx.compose.material3.a0.a_4;
                androidx.compose.material3.a0.b($textField, $placeholder, $contentPadding, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Passes a modifier, a SelectionStateHolder and a two-argument content function, in
            // field order.
            case 16: {
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) firstArg;
                SelectionStateHolder $state = (SelectionStateHolder) secondArg;
                kotlin.jvm.functions.c $content = (kotlin.jvm.functions.c) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.compose.foundation.text.selection.a.a($modifier, $state, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Content here is a three-argument function, unlike the composable-lambda content of
            // other cases, and firstArg holds $dialogState.
            case 17: {
                androidx.compose.material3.f0 $dialogState = (androidx.compose.material3.f0) firstArg;
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) secondArg;
                kotlin.jvm.functions.d $content = (kotlin.jvm.functions.d) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                androidx.compose.material3.h0.a($dialogState, $modifier, $content, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // BottomSheetHost.bottomSheet takes the BottomSheetStateHolder, a modifier and the
            // sheet content, in field order.
            case 18: {
                BottomSheetStateHolder $state = (BottomSheetStateHolder) firstArg;
                androidx.compose.ui.i $modifier = (androidx.compose.ui.i) secondArg;
                kotlin.jvm.functions.c $sheetContent = (kotlin.jvm.functions.c) thirdArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                BottomSheetHost.bottomSheet($state, $modifier, $sheetContent, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
            // Handles every tag not matched above: calls initWithKeys on the KeyedInit in
            // firstArg, passing thirdArg as an Object array of keys and secondArg as the init
            // function.
            default: {
                KeyedInit $newArgs = (KeyedInit) firstArg;
                Object[] $keys = (Object[]) thirdArg;
                kotlin.jvm.functions.b $init = (kotlin.jvm.functions.b) secondArg;
                int $$changed = changedFlags;
                androidx.compose.runtime.g $composer = (androidx.compose.runtime.g) composerFromCaller;
                ((Number) changedFlagsFromCaller).intValue();
                $newArgs.initWithKeys($keys, $init, $composer, androidx.compose.runtime.d0.a(1 | $$changed));
                return kotlin.b0.a;
            }
        }
    }
}
