/*
 * Publishes values under ModifierKey.KEY through androidx.compose.ui.node.t.b. It publishes a
 * detach marker when the node detaches and a holder for the semantics receiver when semantics are
 * applied.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class SemanticsModifierNode extends androidx.compose.ui.i.b implements androidx.compose.ui.node.q {
    public ModifierDetachState modifierNode;

    @Override
    public final void onDetach() {
        super.onDetach();
        ModifierDetachState state = new ModifierDetachState((byte) 3);
        ModifierKey key = ModifierKey.KEY;
        androidx.compose.ui.node.t.b(this, key, state);
    }

    @Override
    public final void applySemantics(androidx.compose.ui.semantics.f fVar) {
        SemanticsConfigHolder config = new SemanticsConfigHolder((byte) 0);
        config.receiver = fVar;
        // Keeps the receiver store ahead of the holder's publication, so a reader that sees the
        // holder also sees its receiver.
        VarHandle.storeStoreFence();
        ModifierKey key = ModifierKey.KEY;
        androidx.compose.ui.node.t.b(this, key, config);
        this.modifierNode.getClass();
    }
}
