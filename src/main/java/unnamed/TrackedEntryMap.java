/*
 * Insertion-ordered, doubly linked list of key-value entries that also records each iterator it
 * hands out in a weak map. getOrAddEntry scans from the head for an equal key and either returns
 * that entry's value or appends a new entry at the tail. equals, hashCode and toString walk the
 * entries in list order through iterator.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class TrackedEntryMap implements Iterable {
   /**
    * head and tail are both null when the list is empty and point to the same entry when it holds
    * one.
    */
   public TrackedEntry head;
   public TrackedEntry tail;
   /**
    * Keys are the live iterators; weak keys let an iterator drop out once nothing else refers to
    * it, and the false values carry no data.
    */
   public WeakHashMap iterators = new WeakHashMap();
   /**
    * Raised by one for each appended entry; equals compares it before walking any entries.
    */
   public int size;

    @Override
    public final boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof TrackedEntryMap)) {
            return false;
        }
        if(this.size != ((TrackedEntryMap)o).size) {
            return false;
        }
        Iterator iterator = this.iterator();
        Iterator iterator1 = ((TrackedEntryMap)o).iterator();
        while(((TrackedEntryIterator)iterator).hasNext() && ((TrackedEntryIterator)iterator1).hasNext()) {
            Map.Entry entry = (Map.Entry)((TrackedEntryIterator)iterator).next();
            Object otherEntry = ((TrackedEntryIterator)iterator1).next();
            // Entries are compared pairwise in list order, so the same pairs in a different order
            // make the maps unequal.
            if(entry == null ? otherEntry != null : !entry.equals(otherEntry)) {
                return false;
            }
        }

        // Both iterators must be used up for equality, which also catches one list running longer
        // than the other.
        return !((TrackedEntryIterator)iterator).hasNext() && !((TrackedEntryIterator)iterator1).hasNext();
    }

    @Override
    public final int hashCode() {
        int n = 0;
        Iterator iterator = this.iterator();
        while(((TrackedEntryIterator)iterator).hasNext()) {
            // Entry hashes are summed, so the result does not depend on order; maps that are equal
            // still always hash the same.
            n += ((Map.Entry)((TrackedEntryIterator)iterator).next()).hashCode();
        }

        return n;
    }

    @Override
    public final Iterator iterator() {
        TrackedEntry tail1 = this.tail;
        TrackedEntry head1 = this.head;
        TrackedEntryIterator iterator = new TrackedEntryIterator();
        // Each iterator starts at the current head, records the current tail as its end, and is
        // registered in the weak map before it is returned.
        iterator.expectedEnd = tail1;
        iterator.next = head1;
        this.iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator iterator = this.iterator();
        while(true) {
            TrackedEntryIterator entries = (TrackedEntryIterator)iterator;
            if(!entries.hasNext()) {
                break;
            }

            builder.append(((Map.Entry)entries.next()).toString());
            // A separator follows an entry only when more remain, giving "[a, b]" for two entries.
            if(entries.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }

    public final Object getOrAddEntry(EntryKey key, EntryValue value) {
        TrackedEntry head = this.head;

        // The loop walks from head through next links; reaching null means no stored key equals
        // the given key.
        while(true) {
            if(head == null) {
                TrackedEntry instance = new TrackedEntry();
                instance.key = key;
                instance.value = value;

                // The fence orders the new entry's key and value writes before the entry is linked
                // into the list.
                VarHandle.storeStoreFence();
                ++this.size;
                TrackedEntry prev = this.tail;
                // In an empty list the new entry becomes both head and tail; otherwise it is
                // linked after the old tail and becomes the new tail.
                if(prev == null) {
                    this.head = instance;
                    this.tail = instance;
                } else {
                    instance.previous = prev;
                    prev.next = instance;
                    this.tail = instance;
                }

                // null signals that an entry was appended; a match returns the stored value
                // instead.
                return null;
            }

            // Stored keys are compared by calling their equals with the given key. An existing key
            // wins: its value is returned and the passed value is dropped without being stored.
            if(head.key.equals(key)) {
                return head.value;
            }

            head = head.next;
        }
    }
}
