/*
 * Turns many kinds of objects into plain saveable values, and one instance always does exactly one
 * conversion, picked by the id byte given at construction. invoke takes a SaveScope first and the
 * object to save second. Most branches return a small list built with kotlin.collections.j.i0 and
 * hand nested values to androidx.compose.ui.text.j.b with a matching saver and the same scope, so
 * nested objects are saved recursively. The navigation branch builds its Bundle only when needed
 * and returns null when there is nothing to store, while the scatter branch writes into the
 * holder's own savedStates map. Branch 2 is not a saver: it runs a callback unless a
 * CancellationSignal is canceled.
 */
package unnamed;

import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.lang.invoke.VarHandle;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Save functions for several kinds of state, selected by id.
public final class SaverLambda implements kotlin.jvm.functions.Function2 {
    /**
     * Selects the branch of invoke, and because it is final one instance always performs the same
     * conversion. Bytes 0 to 28 have their own case, and every other byte, including negative
     * ones, falls to the default FloatValue branch.
     */
    public final byte id;

    public SaverLambda(byte id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Stays null until the first non-empty section of case 0 creates the Bundle, so a
        // controller with nothing to save yields null instead of an empty Bundle.
        Bundle state = null;
        switch (this.id) {
            case 0: {
                SaveScope scope = (SaveScope) arg0;
                androidx.navigation.d controller = (androidx.navigation.i) arg1;
                NavControllerState saveControllerStateImpl = controller.b;
                LinkedHashMap backStackStates = saveControllerStateImpl.backStackStates;
                kotlin.collections.f backStack = saveControllerStateImpl.backStack;
                LinkedHashMap backStackIds = saveControllerStateImpl.backStackIds;
                ArrayList navigatorNames = new ArrayList();
                Map initialEntries = kotlin.collections.u.s0();
                kotlin.s[] pairs;
                // An empty source map gives a zero-length pair array, so fromPairs receives no
                // entries; otherwise each entry is appended to pairList through PairLists.addPair
                // in iteration order.
                if (initialEntries.isEmpty()) {
                    pairs = new kotlin.s[0];
                } else {
                    ArrayList pairList = new ArrayList(initialEntries.size());
                    for (Map.Entry entry : (Set<Map.Entry>) initialEntries.entrySet()) {
                        PairLists.addPair(entry, (String) entry.getKey(), pairList);
                    }
                    pairs = (kotlin.s[]) pairList.toArray(new kotlin.s[0]);
                }
                // Arrays.copyOf passes fromPairs a separate array of the same length rather than
                // the array built above.
                Bundle navigatorState = BundleFactory.fromPairs(Arrays.copyOf(pairs, pairs.length));
                // Each navigator value is only null-checked through getClass(), so a null
                // navigator throws NullPointerException here.
                Iterator it = kotlin.collections.u.A0(saveControllerStateImpl.graph.navigators).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    ((androidx.navigation.l) entry.getValue()).getClass();
                }
                // The navigator section is written only when navigatorNames has entries: the names
                // go inside navigatorState, which is then nested under its own key in the outer
                // Bundle.
                if (!navigatorNames.isEmpty()) {
                    Map stateEntries = kotlin.collections.u.s0();
                    kotlin.s[] statePairs;
                    if (stateEntries.isEmpty()) {
                        statePairs = new kotlin.s[0];
                    } else {
                        ArrayList statePairList = new ArrayList(stateEntries.size());
                        for (Map.Entry entry : (Set<Map.Entry>) stateEntries.entrySet()) {
                            PairLists.addPair(entry, (String) entry.getKey(), statePairList);
                        }
                        statePairs = (kotlin.s[]) statePairList.toArray(new kotlin.s[0]);
                    }
                    state = BundleFactory.fromPairs(Arrays.copyOf(statePairs, statePairs.length));
                    BundleUtil.putStringList(navigatorState, "android-support-nav:controller:navigatorState:names", navigatorNames);
                    state.putBundle("android-support-nav:controller:navigatorState", navigatorState);
                }
                // Each later section repeats the same creation step, so whichever non-empty
                // section comes first creates the Bundle and the sections after it add to it.
                if (!backStack.isEmpty()) {
                    if (state == null) {
                        Map stateEntries = kotlin.collections.u.s0();
                        kotlin.s[] statePairs;
                        if (stateEntries.isEmpty()) {
                            statePairs = new kotlin.s[0];
                        } else {
                            ArrayList statePairList = new ArrayList(stateEntries.size());
                            for (Map.Entry entry : (Set<Map.Entry>) stateEntries.entrySet()) {
                                PairLists.addPair(entry, (String) entry.getKey(), statePairList);
                            }
                            statePairs = (kotlin.s[]) statePairList.toArray(new kotlin.s[0]);
                        }
                        state = BundleFactory.fromPairs(Arrays.copyOf(statePairs, statePairs.length));
                    }
                    ArrayList savedEntries = new ArrayList();
                    // Entries are stored in back stack iteration order, each turned into its own
                    // Bundle by BackStackEntryRecord.
                    for (androidx.navigation.b entry : (kotlin.collections.f<androidx.navigation.b>) backStack) {
                        savedEntries.add(new BackStackEntryRecord(entry).toBundle());
                    }
                    state.putParcelableArrayList("android-support-nav:controller:backStack", savedEntries);
                }
                if (!backStackIds.isEmpty()) {
                    if (state == null) {
                        Map stateEntries = kotlin.collections.u.s0();
                        kotlin.s[] statePairs;
                        if (stateEntries.isEmpty()) {
                            statePairs = new kotlin.s[0];
                        } else {
                            ArrayList statePairList = new ArrayList(stateEntries.size());
                            for (Map.Entry entry : (Set<Map.Entry>) stateEntries.entrySet()) {
                                PairLists.addPair(entry, (String) entry.getKey(), statePairList);
                            }
                            statePairs = (kotlin.s[]) statePairList.toArray(new kotlin.s[0]);
                        }
                        state = BundleFactory.fromPairs(Arrays.copyOf(statePairs, statePairs.length));
                    }
                    // Destination ids and string ids go into two parallel lists that share one
                    // index, so position i of backStackDestIds pairs with position i of
                    // backStackIds; for example, entries {3→"a", 7→"b"} give [3, 7] and ["a",
                    // "b"].
                    int[] destinationIds = new int[backStackIds.size()];
                    ArrayList ids = new ArrayList();
                    int index = 0;
                    for (Map.Entry entry : (Set<Map.Entry>) backStackIds.entrySet()) {
                        int destinationId = ((Number) entry.getKey()).intValue();
                        String id = (String) entry.getValue();
                        destinationIds[index] = destinationId;
                        // A null id is replaced rather than skipped, so both lists keep the same
                        // length and their indexes stay aligned.
                        if (id == null) {
                            id = "";
                        }
                        ids.add(id);
                        index++;
                    }
                    state.putIntArray("android-support-nav:controller:backStackDestIds", destinationIds);
                    BundleUtil.putStringList(state, "android-support-nav:controller:backStackIds", ids);
                }
                if (!backStackStates.isEmpty()) {
                    if (state == null) {
                        Map stateEntries = kotlin.collections.u.s0();
                        kotlin.s[] statePairs;
                        if (stateEntries.isEmpty()) {
                            statePairs = new kotlin.s[0];
                        } else {
                            ArrayList statePairList = new ArrayList(stateEntries.size());
                            for (Map.Entry entry : (Set<Map.Entry>) stateEntries.entrySet()) {
                                PairLists.addPair(entry, (String) entry.getKey(), statePairList);
                            }
                            statePairs = (kotlin.s[]) statePairList.toArray(new kotlin.s[0]);
                        }
                        state = BundleFactory.fromPairs(Arrays.copyOf(statePairs, statePairs.length));
                    }
                    ArrayList stateKeys = new ArrayList();
                    for (Map.Entry entry : (Set<Map.Entry>) backStackStates.entrySet()) {
                        String str = (String) entry.getKey();
                        AbstractList savedStates = (kotlin.collections.f) entry.getValue();
                        stateKeys.add(str);
                        ArrayList savedBundles = new ArrayList();
                        for (BackStackEntryRecord record : (AbstractList<BackStackEntryRecord>) savedStates) {
                            savedBundles.add(record.toBundle());
                        }
                        // Each list of saved records gets a key made of the fixed prefix plus the
                        // map key, so key "home" is stored under the prefix ending in ":home". The
                        // collected keys are then written under the bare prefix, so every per-key
                        // list can be found.
                        state.putParcelableArrayList("android-support-nav:controller:backStackStates:" + str, savedBundles);
                    }
                    BundleUtil.putStringList(state, "android-support-nav:controller:backStackStates", stateKeys);
                }
                // The deep-link flag is written only when it is true, so in this Bundle its
                // absence corresponds to false.
                if (controller.e) {
                    if (state == null) {
                        Map stateEntries = kotlin.collections.u.s0();
                        kotlin.s[] statePairs;
                        if (stateEntries.isEmpty()) {
                            statePairs = new kotlin.s[0];
                        } else {
                            ArrayList statePairList = new ArrayList(stateEntries.size());
                            for (Map.Entry entry : (Set<Map.Entry>) stateEntries.entrySet()) {
                                PairLists.addPair(entry, (String) entry.getKey(), statePairList);
                            }
                            statePairs = (kotlin.s[]) statePairList.toArray(new kotlin.s[0]);
                        }
                        state = BundleFactory.fromPairs(Arrays.copyOf(statePairs, statePairs.length));
                    }
                    state.putBoolean("android-support-nav:controller:deepLinkHandled", controller.e);
                }
                return state;
            }
            case 1: {
                SaveScope scope = (SaveScope) arg0;
                // Saves the Float currently held in the holder's state; the scope is not used.
                return (Float) ((FloatStateHolder) arg1).state.getValue();
            }
            case 2: {
                CancellationSignal cancellationSignal = (CancellationSignal) arg0;
                kotlin.jvm.functions.Function0 function0 = (kotlin.jvm.functions.Function0) arg1;
                // getClass() works as a null check, so a null callback throws NullPointerException
                // before the cancel check runs.
                function0.getClass();
                int flags = CancelCheck.flags;
                CredentialProviderPlayServicesImpl.Companion.getClass();
                // The callback runs only while the signal is not canceled; either way the branch
                // returns kotlin.b0.a.
                if (!CancellationSignals.isCanceled(cancellationSignal)) {
                    function0.invoke();
                }
                return kotlin.b0.a;
            }
            case 3: {
                int count = (Integer) arg0;
                kotlin.coroutines.h.a element = (kotlin.coroutines.h.a) arg1;
                // Ignores the element and returns the incoming count plus one, so 4 becomes 5.
                return count + 1;
            }
            case 4: {
                SaveScope scope = (SaveScope) arg0;
                ScatterState scatterState = (ScatterState) arg1;
                Map savedStates = scatterState.savedStates;
                ScatterMapStorage holders = scatterState.holders;
                Object[] keys = holders.keys;
                Object[] values = holders.values;
                // keys and values are indexed by slot number, and metadata packs one byte per
                // slot, eight slots to each long: slot index is group * 8 + slot.
                long[] metadata = holders.metadata;
                // Visit every occupied slot and store each holder's non-empty saved map.
                int lastGroup = metadata.length - 2;
                // With fewer than two metadata longs, lastGroup is negative and no slot is
                // visited, so savedStates goes to the return check unchanged.
                if (lastGroup >= 0) {
                    int group = 0;
                    while (true) {
                        long slots = metadata[group];
                        // A group is skipped only when every byte has its top bit set and its
                        // lowest bit clear. Shifting the complement left by 7 moves each byte's
                        // inverted bit 0 into its bit 7, so one mask tests all eight bytes at
                        // once.
                        if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                            // slotCount is 8 for every group before lastGroup and 7 for lastGroup
                            // itself. Below lastGroup the complement of the negative difference is
                            // non-negative, so the shift gives 0; at lastGroup ~0 is -1, so the
                            // shift gives 1. For example, three metadata longs give lastGroup 1,
                            // and slots 0–7 and 8–14 are scanned.
                            int slotCount = 8 - (~(group - lastGroup) >>> 31);
                            for (int slot = 0; slot < slotCount; slot++) {
                                // A slot holds an entry only when its low metadata byte is below
                                // 128; after each check the word shifts right by 8, which brings
                                // the next slot's byte down.
                                if ((0xffL & slots) < 128L) {
                                    int index = (group << 3) + slot;
                                    Object key = keys[index];
                                    Map saved = ((ValueHolder) values[index]).get();
                                    // An empty map removes the key instead of storing it, so
                                    // savedStates keeps no empty entries for the holders visited.
                                    if (saved.isEmpty()) {
                                        savedStates.remove(key);
                                    } else {
                                        savedStates.put(key, saved);
                                    }
                                }
                                slots >>= 8;
                            }
                            // A count other than 8 only happens on lastGroup, so this ends the
                            // walk after the final group's shorter scan.
                            if (slotCount != 8) {
                                break;
                            }
                        }
                        if (group == lastGroup) {
                            break;
                        }
                        group++;
                    }
                }
                // Returns null instead of an empty map when nothing remains to save.
                return !savedStates.isEmpty() ? savedStates : null;
            }
            case 5: {
                SaveScope scope = (SaveScope) arg0;
                // Returns the value unchanged as its own saved form.
                return arg1;
            }
            case 6: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.text.b value = (androidx.compose.ui.text.b) arg1;
                // Builds a two-element list: value.k as it is, and value.j_2 saved through
                // androidx.compose.ui.text.j.b with the same scope.
                return kotlin.collections.j.i0(value.k,
                        androidx.compose.ui.text.j.b(value.j_2, androidx.compose.ui.text.j.b, scope));
            }
            case 7: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.style.d) arg1).a;
            }
            case 8: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.text.style.e value = (androidx.compose.ui.text.style.e) arg1;
                // Packs the floats a and b into a list, in that order.
                return kotlin.collections.j.i0(new Float[]{value.a, value.b});
            }
            case 9: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.text.style.f value = (androidx.compose.ui.text.style.f) arg1;
                // Both fields are wrapped as androidx.compose.ui.unit.o and saved with the same
                // saver x, giving a two-element list in a, b order.
                androidx.compose.ui.unit.o first = androidx.compose.ui.unit.o.a(value.a);
                ValueSaver saver = androidx.compose.ui.text.j.x;
                return kotlin.collections.j.i0(androidx.compose.ui.text.j.b(first, saver, scope),
                        androidx.compose.ui.text.j.b(androidx.compose.ui.unit.o.a(value.b), saver, scope));
            }
            case 10: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.font.f) arg1).j_2;
            }
            case 11: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.text.d.a link = (androidx.compose.ui.text.d.a) arg1;
                // Builds a list of link.a as it is, followed by link.b saved with saver j.
                return kotlin.collections.j.i0(link.a,
                        androidx.compose.ui.text.j.b(link.b, androidx.compose.ui.text.j.j, scope));
            }
            case 12: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.style.a) arg1).a;
            }
            case 13: {
                SaveScope scope = (SaveScope) arg0;
                List list = (List) arg1;
                // The result has one saved entry per span, in list order, each made with saver c;
                // an empty list yields an empty list.
                ArrayList savedSpans = new ArrayList(list.size());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    savedSpans.add(androidx.compose.ui.text.j.b((SpanData) list.get(i), androidx.compose.ui.text.j.c, scope));
                }
                return savedSpans;
            }
            case 14: {
                SaveScope scope = (SaveScope) arg0;
                PackedRange range = (PackedRange) arg1;
                // Splits the packed long into upper 32 bits first and lower 32 bits second, so
                // 0x0000000300000007 gives [3, 7].
                return kotlin.collections.j.i0(new Integer[]{(int) (range.packedValue >> 32),
                        (int) (range.packedValue & 0xffffffffL)});
            }
            case 15: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.graphics.t0 shadow = (androidx.compose.ui.graphics.t0) arg1;
                // Builds a three-element list: a wrapped by u.a and saved with saver r, b_3
                // wrapped by b.a and saved with saver z, then c unchanged.
                return kotlin.collections.j.i0(
                        androidx.compose.ui.text.j.b(androidx.compose.ui.graphics.u.a(shadow.a),
                                androidx.compose.ui.text.j.r, scope),
                        androidx.compose.ui.text.j.b(androidx.compose.ui.geometry.b.a(shadow.b_3),
                                androidx.compose.ui.text.j.z, scope),
                        shadow.c);
            }
            case 16: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.style.c) arg1).a;
            }
            case 17: {
                SaveScope scope = (SaveScope) arg0;
                return ((ValueWrapper) arg1).value;
            }
            case 18: {
                SaveScope scope = (SaveScope) arg0;
                return ((BrushWrapper) arg1).value;
            }
            case 19: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.font.d) arg1).a;
            }
            case 20: {
                SaveScope scope = (SaveScope) arg0;
                return ((androidx.compose.ui.text.font.e) arg1).a;
            }
            case 21: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.unit.o size = (androidx.compose.ui.unit.o) arg1;
                long unspecified = androidx.compose.ui.unit.o.c;
                // When size.a equals the unspecified constant, FALSE is returned as a marker
                // instead of a list. Otherwise the list holds the float from o.d and the unit kind
                // from o.c, which is wrapped in SizeUnitKind and saved with saver y.
                return (size != null && androidx.compose.ui.unit.o.b(size.a, unspecified)) ? Boolean.FALSE
                        : kotlin.collections.j.i0(Float.valueOf(androidx.compose.ui.unit.o.d(size.a)),
                        androidx.compose.ui.text.j.b(SizeUnitKind.of(androidx.compose.ui.unit.o.c(size.a)),
                                androidx.compose.ui.text.j.y, scope));
            }
            case 22: {
                SaveScope scope = (SaveScope) arg0;
                ClickableData clickableData = (ClickableData) arg1;
                // Saves the tag as it is, followed by styles saved through saver j.
                return kotlin.collections.j.i0(clickableData.tag,
                        androidx.compose.ui.text.j.b(clickableData.styles, androidx.compose.ui.text.j.j, scope));
            }
            case 23: {
                SaveScope scope = (SaveScope) arg0;
                long packed = ((SizeUnitKind) arg1).packedValue;
                // Maps the two recognized packed values to 0 and 1, checking 8589934592L first,
                // and maps any other value to FALSE.
                return SizeUnitKind.matches(packed, 8589934592L) ? Integer.valueOf(0)
                        : SizeUnitKind.matches(packed, 4294967296L) ? (Object) Integer.valueOf(1) : Boolean.FALSE;
            }
            case 24: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.geometry.b offset = (androidx.compose.ui.geometry.b) arg1;
                long unspecified = androidx.compose.ui.geometry.b.b_3.b();
                // An offset equal to the unspecified value is saved as FALSE. Otherwise the upper
                // and lower 32 bits of l() are turned into two floats with intBitsToFloat and
                // stored in that order.
                return (offset != null && androidx.compose.ui.geometry.b.e(offset.l(), unspecified)) ? Boolean.FALSE
                        : kotlin.collections.j.i0(new Float[]{Float.valueOf(Float.intBitsToFloat((int) (offset.l() >> 32))),
                        Float.valueOf(Float.intBitsToFloat((int) (offset.l() & 0xffffffffL)))});
            }
            case 25: {
                SaveScope scope = (SaveScope) arg0;
                SpanData spanData = (SpanData) arg1;
                Object item = spanData.item;
                SpanType spanType;
                // The item's runtime type picks the SpanType, tested in this fixed order; an item
                // of none of these types throws UnsupportedOperationException.
                if (item instanceof ParagraphData) {
                    spanType = SpanType.Paragraph;
                } else if (item instanceof androidx.compose.ui.text.k) {
                    spanType = SpanType.Span;
                } else if (item instanceof VerbatimTtsData) {
                    spanType = SpanType.VerbatimTts;
                } else if (item instanceof UrlData) {
                    spanType = SpanType.Url;
                } else if (item instanceof androidx.compose.ui.text.d.a) {
                    spanType = SpanType.Link;
                } else if (item instanceof ClickableData) {
                    spanType = SpanType.Clickable;
                } else {
                    if (!(item instanceof StringData)) {
                        throw new UnsupportedOperationException();
                    }
                    spanType = SpanType.String;
                }
                Object saved;
                // Each ordinal case casts item to one fixed type, so the SpanType constants must
                // have ordinals 0 to 6 in the order Paragraph, Span, VerbatimTts, Url, Link,
                // Clickable, String, or the casts throw ClassCastException.
                switch (spanType.ordinal()) {
                    case 0:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((ParagraphData) item, androidx.compose.ui.text.j.h, scope);
                        break;
                    case 1:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((androidx.compose.ui.text.k) item, androidx.compose.ui.text.j.i, scope);
                        break;
                    case 2:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((VerbatimTtsData) item, androidx.compose.ui.text.j.d, scope);
                        break;
                    case 3:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((UrlData) item, androidx.compose.ui.text.j.e, scope);
                        break;
                    case 4:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((androidx.compose.ui.text.d.a) item, androidx.compose.ui.text.j.f, scope);
                        break;
                    case 5:
                        item.getClass();
                        saved = androidx.compose.ui.text.j.b((ClickableData) item, androidx.compose.ui.text.j.g, scope);
                        break;
                    case 6:
                        item.getClass();
                        // String items are stored as their raw value, with no nested saver.
                        saved = ((StringData) item).value;
                        break;
                    default:
                        Failures.unexpectedBranch();
                        return null;
                }
                // The saved list holds type, saved item, start, end and tag at fixed positions.
                return kotlin.collections.j.i0(spanType, saved, spanData.start, spanData.end, spanData.tag);
            }
            case 26: {
                SaveScope scope = (SaveScope) arg0;
                List locales = ((androidx.compose.ui.text.intl.a) arg1).j_2;
                // Saves each locale with saver B in list order; an empty list gives an empty
                // result.
                ArrayList savedLocales = new ArrayList(locales.size());
                int size = locales.size();
                for (int i = 0; i < size; i++) {
                    savedLocales.add(androidx.compose.ui.text.j.b((LocaleData) locales.get(i), androidx.compose.ui.text.j.B, scope));
                }
                return savedLocales;
            }
            case 27: {
                SaveScope scope = (SaveScope) arg0;
                return ((LocaleData) arg1).locale.toLanguageTag();
            }
            case 28: {
                SaveScope scope = (SaveScope) arg0;
                androidx.compose.ui.text.style.b style = (androidx.compose.ui.text.style.b) arg1;
                // Three style fields fill a three-element array, each wrapped in a new holder and
                // saved with its own saver: D, E or F.
                Object[] saved = new Object[3];
                float alignment = style.a;
                FloatValue floatValue = new FloatValue();
                floatValue.value = alignment;
                // The fence keeps the value store ordered before later stores, so the holder's
                // field is written before the holder is handed to the saver.
                VarHandle.storeStoreFence();
                saved[0] = androidx.compose.ui.text.j.b(floatValue, androidx.compose.ui.text.j.D, scope);
                int first = style.b;
                IntValue intValue = new IntValue();
                intValue.value = first;
                VarHandle.storeStoreFence();
                saved[1] = androidx.compose.ui.text.j.b(intValue, androidx.compose.ui.text.j.E, scope);
                int second = style.c;
                IntOption intOption = new IntOption();
                intOption.value = second;
                VarHandle.storeStoreFence();
                saved[2] = androidx.compose.ui.text.j.b(intOption, androidx.compose.ui.text.j.F, scope);
                return kotlin.collections.j.i0(saved);
            }
            // Reached for every id not matched above, including negative bytes; returns the
            // FloatValue's float.
            default: {
                SaveScope scope = (SaveScope) arg0;
                return ((FloatValue) arg1).value;
            }
        }
    }
}
