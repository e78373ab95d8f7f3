/*
 * Maps a byte opcode, fixed at construction, to one of many unrelated single-argument actions
 * behind one Kotlin Function1. invoke casts its argument to the type the chosen branch expects. It
 * then either computes a value or performs a side effect and returns Unit. Branches share no state
 * beyond the opcode, so instances are independent and may be called in any order. An argument of
 * the wrong type fails with ClassCastException in the cast at the top of the selected branch.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.Map;

/**
 * Single-argument function whose behaviour is selected by {@link #opcode}.
 */
public final class ActionDispatcher implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch in invoke: values 0 to 28 have their own cases, and every other byte,
     * negatives included, falls to the default branch.
     */
    public final byte opcode;

    public ActionDispatcher(byte opcode) {
        this.opcode = opcode;
    }

    /**
     * Every branch returns directly, so there is no fall-through between cases; primitive results
     * come back boxed, for example -1 as an Integer and the digit test as a Boolean.
     */
    @Override
    public final Object invoke(Object scope) {
        boolean c;
        switch (this.opcode) {
            case 0 /* CHAR_DIGIT_CHECK */: {
                char c2 = ((Character) scope).charValue();
                // The range stops before ':', the character right after '9', so this is true
                // exactly for the ASCII digits; '5' gives true and 'a' gives false.
                c = '0' <= c2 && c2 < ':';
                return c;
            }
            case 1: {
                JsonBuilder jsonBuilder = (JsonBuilder) scope;
                // Dereferences the builder so a null argument fails here, before any entry is
                // added.
                jsonBuilder.getClass();
                // Registers five named entries in this fixed order, each paired with a one-element
                // list built by ListFactory.of.
                JsonBuilder.addElement(jsonBuilder, "JsonPrimitive", ListFactory.of(new JsonPrimitiveSerializer((byte) 29)));
                JsonBuilder.addElement(jsonBuilder, "JsonNull", ListFactory.of(new JsonElementFactory((byte) 0)));
                JsonBuilder.addElement(jsonBuilder, "JsonLiteral", ListFactory.of(new JsonElementFactory((byte) 1)));
                JsonBuilder.addElement(jsonBuilder, "JsonObject", ListFactory.of(new JsonElementFactory((byte) 2)));
                JsonBuilder.addElement(jsonBuilder, "JsonArray", ListFactory.of(new JsonElementFactory((byte) 3)));
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Map.Entry entry = (Map.Entry) scope;
                entry.getClass();
                String string = (String) entry.getKey();
                kotlinx.serialization.json.e element = (kotlinx.serialization.json.e) entry.getValue();
                StringBuilder sb = new StringBuilder();
                // The key goes through StringEscaper.appendQuoted, then a colon, then the
                // element's toString, with no spaces between them.
                StringEscaper.appendQuoted(sb, string);
                sb.append(':');
                sb.append(element);
                String str = sb.toString();
                return str;
            }
            case 3: {
                // Ignores its argument beyond the cast and returns Unit; cases 7, 9, 10, 11, 12
                // and 15 behave the same way for their own argument types.
                androidx.compose.ui.layout.a0.a scope2 = (androidx.compose.ui.layout.a0.a) scope;
                kotlin.Unit b0Var = kotlin.Unit.INSTANCE;
                return b0Var;
            }
            case 4: {
                List list = (List) scope;
                // Reads only the first two list elements as Numbers, so a list shorter than two
                // throws IndexOutOfBoundsException and extra elements are ignored; [3, 4] builds
                // the object from 3 and 4.
                int i = ((Number) list.get(0)).intValue();
                int i2 = ((Number) list.get(1)).intValue();
                androidx.compose.foundation.lazy.grid.g gVar = new androidx.compose.foundation.lazy.grid.g(i, i2);
                return gVar;
            }
            case 5: {
                ((Integer) scope).intValue();
                // The Integer is only unboxed, so null fails, and the result is the value of
                // kotlin.collections.j.h() whatever the number.
                GridLayoutInfo result = androidx.compose.foundation.lazy.grid.h.a_4;
                Object empty = kotlin.collections.j.h();
                return empty;
            }
            case 6 /* CONSTANT_NEGATIVE_ONE_INT */: {
                ((Integer) scope).intValue();
                GridLayoutInfo layoutInfo = androidx.compose.foundation.lazy.grid.h.a_4;
                // Always -1, independent of the Integer argument.
                int result2 = -1;
                return result2;
            }
            case 7: {
                androidx.compose.ui.layout.a0.a scope3 = (androidx.compose.ui.layout.a0.a) scope;
                kotlin.Unit b0Var2 = kotlin.Unit.INSTANCE;
                return b0Var2;
            }
            case 8: {
                List list = (List) scope;
                int i = ((Number) list.get(0)).intValue();
                int i2 = ((Number) list.get(1)).intValue();
                // Same two-element list rule as case 4, but builds
                // androidx.compose.foundation.lazy.f rather than the grid type.
                androidx.compose.foundation.lazy.f fVar = new androidx.compose.foundation.lazy.f(i, i2);
                return fVar;
            }
            case 9: {
                SemanticsHolder semantics = (SemanticsHolder) scope;
                kotlin.Unit b0Var3 = kotlin.Unit.INSTANCE;
                return b0Var3;
            }
            case 10: {
                InputConnectionHolder connection = (InputConnectionHolder) scope;
                kotlin.Unit b0Var4 = kotlin.Unit.INSTANCE;
                return b0Var4;
            }
            case 11: {
                List list = (List) scope;
                kotlin.Unit b0Var5 = kotlin.Unit.INSTANCE;
                return b0Var5;
            }
            case 12: {
                androidx.compose.ui.text.input.a scope4 = (androidx.compose.ui.text.input.a) scope;
                kotlin.Unit b0Var6 = kotlin.Unit.INSTANCE;
                return b0Var6;
            }
            case 13 /* NODE_UPDATE */: {
                LayoutNodeHolder node = (LayoutNodeHolder) scope;
                // Does nothing for a detached node or a released state; otherwise one of three
                // paths runs, chosen by whether the layer source already has a layer and whether
                // it supplies a block.
                if (node.isAttached()) {
                    LayoutNodeState nodeState = node.state;
                    if (!nodeState.released) {
                        kotlin.jvm.functions.Function1 block = node.layerSource.block();
                        if (node.layerSource.layer() != null) {
                            nodeState.updateLayer();
                        } else {
                            // With neither layer nor block, all three fields are cleared before
                            // updateLayer runs, so it sees an empty state.
                            if (block == null) {
                                nodeState.currentLayer = null;
                                nodeState.layerState = null;
                                nodeState.layerBlock = null;
                                nodeState.updateLayer();
                            } else {
                                nodeState.currentLayer = null;
                                nodeState.layerState = null;
                                // With a block but no layer, layerBlock is assigned only after
                                // place returns, so place still sees the previous block.
                                nodeState.place(node, androidx.compose.ui.unit.j.c, androidx.compose.ui.unit.l.b.a());
                                nodeState.layerBlock = block;
                            }
                        }
                    }
                }
                kotlin.Unit b0Var7 = kotlin.Unit.INSTANCE;
                return b0Var7;
            }
            case 14: {
                LayoutNodeHolder node = (LayoutNodeHolder) scope;
                if (node.isAttached()) {
                    // Only attached nodes with non-null coordinates are considered, and a missing
                    // registry is treated like a failed lookup.
                    androidx.compose.ui.layout.d0 modifier = node.coordinates;
                    if (modifier != null) {
                        LayoutNodeState nodeState = node.state;
                        NodeRegistry registry = nodeState.registry;
                        NodeLayer aVar = null;
                        if (registry != null) {
                            NodeLayer aVar2 = (NodeLayer) registry.lookup(modifier);
                            aVar = aVar2;
                        }
                        if (aVar != null) {
                            NodeCoordinatorListener listener = nodeState.listener;
                            // When a listener is set, it receives the coordinates before the found
                            // layer is applied to the state and then activated.
                            if (listener != null) {
                                listener.onCoordinates(modifier);
                            }
                            nodeState.applyLayer(aVar);
                            aVar.activate();
                        }
                    }
                }
                kotlin.Unit b0Var8 = kotlin.Unit.INSTANCE;
                return b0Var8;
            }
            case 15: {
                ((Long) scope).getClass();
                kotlin.Unit b0Var9 = kotlin.Unit.INSTANCE;
                return b0Var9;
            }
            case 16: {
                FocusState focusState = (FocusState) scope;
                // Returns true for every focus state, null included, since the argument is never
                // dereferenced.
                float defaultValue = androidx.compose.material3.t.a_4;
                c = true;
                return Boolean.valueOf(c);
            }
            case 17: {
                androidx.compose.ui.semantics.f scope5 = (androidx.compose.ui.semantics.f) scope;
                // Delegates entirely to androidx.compose.ui.semantics.e.m on the receiver.
                androidx.compose.ui.semantics.e.m(scope5);
                kotlin.Unit b0Var10 = kotlin.Unit.INSTANCE;
                return b0Var10;
            }
            case 18: {
                androidx.compose.ui.semantics.f sAssertive = (androidx.compose.ui.semantics.f) scope;
                kotlin.reflect.d[] dVarArr = androidx.compose.ui.semantics.e.a;
                SemanticsKey obj6 = SemanticsProperties.flag;
                kotlin.Unit b0Var11 = kotlin.Unit.INSTANCE;
                // Marks the receiver by storing Unit under SemanticsProperties.flag; the same Unit
                // is also the return value.
                sAssertive.a(obj6, b0Var11);
                return b0Var11;
            }
            case 19 /* RANGE_INFO_STRING */: {
                RangeHolder rangeInfo = (RangeHolder) scope;
                String str2 = "[";
                String str3 = ", ";
                String str4 = ")";
                // Joins '[', start, ', ', end and ')' through StringConcat.concat, so start 2 and
                // end 5 give [2, 5).
                String result3 = StringConcat.concat(str2, rangeInfo.start, str3, rangeInfo.end, str4);
                return result3;
            }
            case 20: {
                ValueWrapper delegate = (ValueWrapper) scope;
                // Returns the holder's value field as is, null included.
                return delegate.value;
            }
            case 21: {
                androidx.lifecycle.viewmodel.a creationExtras = (androidx.lifecycle.viewmodel.a) scope;
                creationExtras.getClass();
                // The extras are null-checked first, then androidx.lifecycle.i0.a derives from
                // them the value the new model wraps; case 22 does the same for another model type
                // without the explicit check.
                Object result4 = new SavedStateViewModel(androidx.lifecycle.i0.a(creationExtras));
                return result4;
            }
            case 22: {
                androidx.lifecycle.viewmodel.a creationExtras = (androidx.lifecycle.viewmodel.a) scope;
                Object result5 = new SavedStateModel(androidx.lifecycle.i0.a(creationExtras));
                return result5;
            }
            case 23: {
                androidx.navigation.m controller = (androidx.navigation.m) scope;
                controller.getClass();
                // Calls b(true) on the controller and returns Unit; case 28 does the same with
                // e(true) on its argument.
                controller.b(true);
                kotlin.Unit b0Var12 = kotlin.Unit.INSTANCE;
                return b0Var12;
            }
            case 24 /* CONTEXT_WRAPPER_BASE_GET */: {
                Context context = (Context) scope;
                context.getClass();
                // Unwraps one level only: a ContextWrapper yields its base context, which may
                // itself be a wrapper, and any other Context yields null, so repeated calls walk a
                // wrapper chain until null.
                if (context instanceof ContextWrapper) {
                    ContextWrapper contextWrapper = (ContextWrapper) context;
                    context = contextWrapper.getBaseContext();
                } else {
                    context = null;
                }
                return context;
            }
            case 25: {
                androidx.navigation.e navigatorNavEntry = (androidx.navigation.e) scope;
                navigatorNavEntry.getClass();
                androidx.navigation.f obj10 = navigatorNavEntry.l;
                // Returns the entry's l only when l is set and l.o.c_3 compares equal under == to
                // d(); if l is null or the values differ, the result is null. Case 26 is
                // identical.
                return obj10 != null && obj10.o.c_3 == navigatorNavEntry.d() ? navigatorNavEntry.l : null;
            }
            case 26: {
                androidx.navigation.e navigatorNavEntry2 = (androidx.navigation.e) scope;
                navigatorNavEntry2.getClass();
                androidx.navigation.f obj12 = navigatorNavEntry2.l;
                return obj12 != null && obj12.o.c_3 == navigatorNavEntry2.d() ? navigatorNavEntry2.l : null;
            }
            case 27: {
                androidx.navigation.e backStackEntry = (androidx.navigation.e) scope;
                backStackEntry.getClass();
                // Returns the entry's d() value unchanged.
                Object str = backStackEntry.d();
                return str;
            }
            case 28: {
                androidx.navigation.k navHest = (androidx.navigation.k) scope;
                navHest.getClass();
                navHest.e(true);
                kotlin.Unit b0Var13 = kotlin.Unit.INSTANCE;
                return b0Var13;
            }
            default: {
                ((androidx.lifecycle.viewmodel.a) scope).getClass();
                Object result6 = new ViewModelInstance();
                return result6;
            }
        }
    }
}
