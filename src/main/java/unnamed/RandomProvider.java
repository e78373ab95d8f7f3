/*
 * Supplies the Random from randomHolder; getClass() throws NullPointerException when the holder
 * returns null.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends RandomSource {

    public ThreadLocalHolder randomHolder;

    @Override
    public final Random getRandom() {
        Object random = this.randomHolder.get();
        random.getClass();
        return (Random) random;
    }
}
