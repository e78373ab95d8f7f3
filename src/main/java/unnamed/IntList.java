/*
 * Base list of primitive ints kept in a backing array whose first _size slots are live. Every
 * method here reads only that live prefix; slots past _size are ignored. Access and removal check
 * bounds and report failures through CollectionErrors.
 */
package unnamed;

public abstract class IntList {
   public int[] elements;
   public int _size;

    public final int get(int index) {
        // Valid indices are 0 to _size - 1; a negative index or one equal to _size goes to the
        // error path.
        if(index >= 0 && index < this._size) {
            return this.elements[index];
        }
        else {
            CollectionErrors.throwIndexOutOfBounds("Index must be between 0 and size");
            return 0;
        }
    }

    public final int popLast() {
        if(this._size != 0) {
            // Decrementing first returns the last live element; its slot stays in the array but
            // falls outside the live range.
            return this.elements[--this._size];
        }
        else {
            CollectionErrors.throwNoSuchElement("IntList is empty.");
            return 0;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof IntList)) {
            return false;
        }
        IntList otherList = (IntList)other;
        if(otherList._size != this._size) {
            return false;
        }
        int[] elements = this.elements;
        int[] otherElements = otherList.elements;
        kotlin.ranges.b indices = kotlin.ranges.d.p(0, this._size);
        int first = indices.d();
        int last = indices.e();
        if(first <= last) {
            // Elements are compared at the same index across the live range; the first mismatch
            // leaves the loop and returns false, while reaching the last index returns true.
            // Example: [1, 2] against [1, 3] stops at index 1.
            for(int i = first; elements[i] == otherElements[i]; i++) {
                if(i == last) {
                    return true;
                }
            }
            return false;
        }
        // An empty range means both lists have size zero, so they are equal.
        return true;
    }

    @Override
    public final int hashCode() {
        int n = 0;
        for(int i = 0; i < this._size; ++i) {
            // Each element adds 31 times its hash, so order does not affect the result: [1, 2] and
            // [2, 1] both give 31 + 62 = 93.
            n += 31 * Integer.hashCode(this.elements[i]);
        }

        return n;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        int[] values = this.elements;
        int size = this._size;
        for(int i = 0; i < size; ++i) {
            int value = values[i];
            // The separator goes before every element but the first, so [1, 2] prints as "[1, 2]".
            if(i != 0) {
                builder.append((CharSequence)", ");
            }

            if(i == -1) {
                builder.append((CharSequence)"...");
                break;
            }

            builder.append(value);
        }

        return builder.append((CharSequence)"]").toString();
    }
}
