/*
 * Holds three animatables and, as a parent data provider, always returns itself as the parent
 * data, whatever value it is given.
 */
package unnamed;

public final class AnimatedBoundsNode extends androidx.compose.ui.i.b implements ParentDataProvider {
   public androidx.compose.animation.core.m xAnimatable;
   public androidx.compose.animation.core.m yAnimatable;
   public androidx.compose.animation.core.m zAnimatable;

    @Override
    public final Object modifyParentData(androidx.compose.ui.unit.c density, Object parentData) {
        return this;
    }
}
