/*
 * Maps long keys to int values kept in parallel keys and values arrays, with one control byte per
 * slot packed eight to a long in controlBytes. findIndex hashes a key and splits the hash into a
 * 7-bit tag and a start position. It then scans eight control bytes at a time and checks each tag
 * match against keys. equals, hashCode and toString walk the control words in order and visit only
 * full slots, whose control bytes are below 128. Nothing here writes the fields, so whatever fills
 * them must keep size equal to the number of full slots.
 */
package unnamed;

import java.util.NoSuchElementException;

// Open-addressing long-to-int hash map; each slot has a control byte, read eight at a time.
public abstract class LongIntMap {
    /**
     * Indexed by slot number, in step with values and the control bytes.
     */
    public long[] keys;
    public int[] values;
    /**
     * Slot i's control byte starts at bit (i & 7) * 8 of word i >> 3. findIndex always reads the
     * word after the one holding a position, so the array needs one word beyond the last slot
     * group.
     */
    public long[] controlBytes;
    public int size;
    /**
     * findIndex ANDs every position with mask, so slot indexes wrap into 0..mask.
     */
    public int mask;

    public final int findIndex(long key) {
        int hashCode = Long.hashCode(key);
        // The high half of the hash is folded into the low half before and after the multiply, so
        // the low bits used below also reflect the high bits of the key's hash.
        int scrambled = (hashCode ^ (hashCode >>> 16)) * -862048943;
        int mixed = scrambled ^ (scrambled >>> 16);
        // The low 7 bits are kept in the control byte, the rest pick the start group.
        int hash2 = mixed & 127;
        int mask = this.mask;
        // For example, mixed = 1000 gives hash2 = 1000 & 127 = 104 and, with mask 63, pos = (1000
        // >>> 7) & 63 = 7.
        int pos = (mixed >>> 7) & mask;
        // Grows by 8 per group, so successive groups start 8, 16, 24 slots further on: from pos 5
        // with mask 63 the probe visits 5, 13, 29, 53, then 85 & 63 = 21.
        int probeLengthToIterate = 0;
        while (true) {
            long[] metadata = this.controlBytes;
            int wordIndex = pos >> 3;
            // With pos = 13, wordIndex is 1 and bitOffset 40, so the next line takes the top three
            // bytes of word 1 and the low five bytes of word 2. When bitOffset is 0 the
            // sign-extended mask is zero, which keeps the next word out, since shifting a long by
            // 64 shifts by 0.
            int bitOffset = (pos & 7) << 3;
            // Eight control bytes starting at pos; they may span two words.
            long controlWord = (metadata[wordIndex] >>> bitOffset) | ((-((long) bitOffset)) >> 63) & (metadata[wordIndex + 1] << (64 - bitOffset));
            long k = hash2 * 72340172838076673L;
            long tmp = (controlWord ^ k) - 72340172838076673L;
            // Sets the high bit of each byte lane that may hold hash2. A lane can be flagged
            // without holding it, which is why every candidate is compared with keys before it is
            // returned.
            long matchMask = (tmp & (~(controlWord ^ k))) & -9187201950435737472L;
            while (matchMask != 0) {
                // Trailing zeros divided by 8 give the lane, so a candidate in the third byte is
                // slot pos + 2, wrapped by mask.
                int index = (((java.lang.Long.numberOfTrailingZeros(matchMask) >> 3) + pos) & mask);
                if (this.keys[index] == key) {
                    return index;
                }
                // Clears the lowest set bit so the next candidate lane is tried.
                matchMask &= (-1) + matchMask;
            }
            // An empty slot in this group ends the probe.
            if (((~(controlWord << 6)) & controlWord & -9187201950435737472L) != 0) {
                // A lane counts as empty here when its high bit is set and bit 1 is clear. The
                // loop ends only on a key match or on a group holding such a lane.
                return -1;
            }
            probeLengthToIterate += 8;
            pos = (pos + probeLengthToIterate) & mask;
        }
    }

    public final int get(long key) {
        // A missing key, signalled by -1, becomes a NoSuchElementException naming the key.
        int findIndex = findIndex(key);
        if (findIndex >= 0) {
            return this.values[findIndex];
        }
        throw new NoSuchElementException("Cannot find value for key " + key);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LongIntMap)) {
            return false;
        }
        LongIntMap secondMap = (LongIntMap) other;
        // Equal sizes plus every entry of this map found with the same value in the other are
        // enough, since the other map then has no room for extra keys.
        if (secondMap.size != this.size) {
            return false;
        }
        long[] keys = this.keys;
        int[] values = this.values;
        long[] controlBytes = this.controlBytes;
        // The last word of controlBytes is never scanned on its own: with 4 words, words 0 to 2
        // are visited. An array shorter than two words skips the loop, so two such maps of equal
        // size compare equal.
        int lastWord = controlBytes.length - 2;
        if (lastWord >= 0) {
            int position = 0;
            while (true) {
                long controlWord = controlBytes[position];
                // Skips a whole word when every byte has its high bit set and bit 0 clear, because
                // none of its slots can then be full.
                if (((~(controlWord << 7)) & controlWord & -9187201950435737472L) != -9187201950435737472L) {
                    // Gives 8 for every word before lastWord and 7 for lastWord itself: at
                    // position == lastWord, ~0 is -1 and -1 >>> 31 is 1.
                    int slotsInWord = 8 - (~(position - lastWord) >>> 31);
                    for (int slot = 0; slot < slotsInWord; slot++) {
                        // The word is shifted right one byte per slot, so the low byte always
                        // belongs to the current slot.
                        if ((255 & controlWord) < 128) {
                            int index = (position << 3) + slot;
                            long key = keys[index];
                            int value = values[index];
                            int secondIndex = secondMap.findIndex(key);
                            // A key missing from the other map gives -1, which is tested first so
                            // that secondMap.values is never indexed with it.
                            if (secondIndex < 0 || value != secondMap.values[secondIndex]) {
                                return false;
                            }
                        }
                        controlWord >>= 8;
                    }
                    // Only the last word scans 7 slots, so this ends the walk after it.
                    if (slotsInWord != 8) {
                        return true;
                    }
                }
                if (position == lastWord) {
                    break;
                }
                position++;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long[] keys = this.keys;
        int[] values = this.values;
        long[] controlBytes = this.controlBytes;
        int lastWord = controlBytes.length - 2;
        // Adds Long.hashCode(key) ^ Integer.hashCode(value) for each entry, wrapping on overflow.
        // Addition ignores slot order, so equal maps hash alike whatever their layout; key 1 with
        // value 2 adds 1 ^ 2 = 3.
        int hashSum = 0;
        if (lastWord >= 0) {
            int position = 0;
            while (true) {
                long controlWord = controlBytes[position];
                if (((~(controlWord << 7)) & controlWord & -9187201950435737472L) != -9187201950435737472L) {
                    int slotsInWord = 8 - (~(position - lastWord) >>> 31);
                    for (int slot = 0; slot < slotsInWord; slot++) {
                        if ((255 & controlWord) < 128) {
                            int index = (position << 3) + slot;
                            hashSum += java.lang.Long.hashCode(keys[index]) ^ java.lang.Integer.hashCode(values[index]);
                        }
                        controlWord >>= 8;
                    }
                    if (slotsInWord != 8) {
                        break;
                    }
                }
                if (position == lastWord) {
                    break;
                }
                position++;
            }
        }
        return hashSum;
    }

    @Override
    public final String toString() {
        if (this.size == 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        long[] keys = this.keys;
        int[] values = this.values;
        long[] controlBytes = this.controlBytes;
        int lastWord = controlBytes.length - 2;
        if (lastWord >= 0) {
            int printed = 0;
            int position = 0;
            while (true) {
                long controlWord = controlBytes[position];
                if (((~(controlWord << 7)) & controlWord & -9187201950435737472L) != -9187201950435737472L) {
                    int slotsInWord = 8 - (~(position - lastWord) >>> 31);
                    for (int slot = 0; slot < slotsInWord; slot++) {
                        if ((255 & controlWord) < 128) {
                            int index = (position << 3) + slot;
                            long key = keys[index];
                            int value = values[index];
                            sb.append(key);
                            sb.append("=");
                            sb.append(value);
                            printed++;
                            // The separator is added only while entries remain, giving {1=2, 3=4}
                            // with no trailing comma, which relies on size matching the number of
                            // full slots.
                            if (printed < this.size) {
                                sb.append(", ");
                            }
                        }
                        controlWord >>= 8;
                    }
                    if (slotsInWord != 8) {
                        break;
                    }
                }
                if (position == lastWord) {
                    break;
                }
                position++;
            }
        }
        sb.append('}');
        String result = sb.toString();
        return result;
    }
}
