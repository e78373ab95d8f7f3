/*
 * Modifier element whose configuration never merges descendants and clears child semantics before
 * the stored block runs. create builds a SemanticsBlockNode with those same two flags and the
 * block, and update only swaps in the new block.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ClearAndSetSemanticsElement extends androidx.compose.ui.node.m implements SemanticsConfigProvider {
   public Function1 block;

    @Override
    public final SemanticsConfig buildConfig() {
        SemanticsConfig semanticsConfig = new SemanticsConfig();
        // Both flags are set before the block runs, so the block receives the config with them
        // already in place and can still change them.
        semanticsConfig.mergeDescendants = false;
        semanticsConfig.clearChildren = true;
        this.block.invoke(semanticsConfig);
        return semanticsConfig;
    }

    @Override // androidx.compose.ui.node.m
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by block reference, so two elements with distinct but equivalent lambdas
        // differ; hashCode uses the block's hash, which agrees with this.
        return !(other instanceof ClearAndSetSemanticsElement) ? false : this.block == ((ClearAndSetSemanticsElement)other).block;
    }

    @Override // androidx.compose.ui.node.m
    public final int hashCode() {
        return this.block.hashCode();
    }

    @Override // androidx.compose.ui.node.m
    public final void inspectableProperties(androidx.compose.ui.platform.d inspectorInfo) {
        inspectorInfo.b("clearAndSetSemantics");
        androidx.compose.ui.semantics.d.a(inspectorInfo, this.buildConfig());
    }

    @Override // androidx.compose.ui.node.m
    public final androidx.compose.ui.i.b create() {
        return new SemanticsBlockNode(false, true, this.block);
    }

    @Override // androidx.compose.ui.node.m
    public final void update(androidx.compose.ui.i.b node) {
        ((SemanticsBlockNode)node).block = this.block;
    }
}
