/*
 * Decodes a collection by filling a mutable builder and then turning it into the result. By
 * default the builder is an ArrayList, returned as is. deserialize delegates to decodeElements,
 * which gets a composite from decoder.c(getDescriptor()), reads elements through the subclass
 * hooks readAllElements or readElement, calls b on it, and then calls toResult. The default
 * createBuilder, builderSize, allocateCapacity and toResult all cast the builder to ArrayList, so
 * a subclass that changes the builder type must override them together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class CollectionSerializer implements kotlinx.serialization.c {
    @Override
    public Object deserialize(kotlinx.serialization.encoding.c decoder) {
        return decodeElements(decoder);
    }

    public Iterator collectionIterator(Object collection) {
        Collection items = (Collection) collection;
        return items.iterator();
    }

    public Object createBuilder() {
        return new ArrayList<>();
    }

    public final Object decodeElements(kotlinx.serialization.encoding.c decoder) {
        Object result;
        Object builder = createBuilder();
        int builderSize = builderSize(builder);
        kotlinx.serialization.encoding.a composite = decoder.c(getDescriptor());
        // When y() is true, all content is read by one readAllElements call with the builder's
        // starting size and the decoded size. Otherwise indices come from x one at a time until it
        // returns -1.
        if (composite.y()) {
            // Elements arrive in order, so they are read in one pass
            int size = composite.q(getDescriptor());
            // The decoded count reserves room in the builder before the elements are read.
            allocateCapacity(size, builder);
            readAllElements(composite, builder, builderSize, size);
        } else {
            while (true) {
                int index = composite.x(getDescriptor());
                if (index == -1) {
                    break;
                }
                // Decoded indices are shifted by the builder's starting size. The default builder
                // starts empty, so index 3 lands at position 3.
                readElement(composite, index + builderSize, builder);
            }
        }
        composite.b(getDescriptor());
        result = toResult(builder);
        return result;
    }

    public void allocateCapacity(int capacity, Object builder) {
        ArrayList list = (ArrayList) builder;
        list.ensureCapacity(capacity);
    }

    public int builderSize(Object builder) {
        ArrayList list = (ArrayList) builder;
        return list.size();
    }

    public int collectionSize(Object collection) {
        Collection items = (Collection) collection;
        return items.size();
    }

    public abstract void readAllElements(kotlinx.serialization.encoding.a decoder, Object builder, int startIndex, int size);

    public abstract void readElement(kotlinx.serialization.encoding.a decoder, int index, Object builder);

    public Object toBuilder(Object collection) {
        throw null;
    }

    public Object toResult(Object builder) {
        ArrayList list = (ArrayList) builder;
        return list;
    }
}
