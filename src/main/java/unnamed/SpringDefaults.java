/*
 * Holds one shared animation spec built from the values 15 and 0 and from l.b().
 */
package unnamed;

public abstract class SpringDefaults {
   public static final androidx.compose.animation.core.u defaultSpring;

    static {
        defaultSpring = new androidx.compose.animation.core.u<>(
                15, 0, androidx.compose.animation.core.l.b());
    }
}
