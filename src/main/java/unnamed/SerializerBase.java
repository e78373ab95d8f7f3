/*
 * Abstract base that only forwards its delegate serializer to SerializerWrapper.
 */
package unnamed;

public abstract class SerializerBase extends SerializerWrapper {
    public SerializerBase(kotlinx.serialization.c delegate) {
        super(delegate);
    }
}
