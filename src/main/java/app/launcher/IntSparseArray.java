package app.launcher;

/**
 * Sparse array that maps int keys to objects
 * @param <E> The value type
 */
public class IntSparseArray<E> {

    /**
     * Number of used slots, including slots marked DELETED until gc() compacts them.
     */
    private int size;
    private int[] keys;
    private Object[] values;
    private boolean gcNeeded = false;

    /**
     * Sentinel marking a removed value, so deletes avoid shifting arrays.
     */
    private static final Object DELETED = new Object();

    /**
     * Creates a new SparseArray containing no mappings.
     *
     * @param initialCapacity The initial capacity
     */
    public IntSparseArray(int initialCapacity) {
        int size = idealCapacity(initialCapacity);
        keys= new int[size];
        values= new Object[size];
        this.size = 0;
    }

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public IntSparseArray() {
        this(10);
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     * @param key The key
     * @return The value
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     *
     * @param key The key
     * @param valueIfKeyNotFound The default value
     * @return The value
     */
    @SuppressWarnings({"unchecked"})
    public E get(int key, E valueIfKeyNotFound) {
        // Searches only the first size slots; keys there stay sorted ascending.
        int i = binarySearch(keys, 0, size, key);
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     *
     * @param key The key
     */
    public void delete(int key) {
        int i = binarySearch(keys, 0, size, key);
        if (i >= 0) {
            if (values[i] != DELETED) {
                // Deleted slots keep their key, so later lookups still land on them and see
                // DELETED.
                values[i] = DELETED;
                gcNeeded = true;
            }
        }
    }

    /**
     * Alias for {@link #delete(int)}.
     *
     * @param key The key
     */
    public void remove(int key) {
        delete(key);
    }

    /**
     * Removes the mapping at the given index.
     * @param index The index
     */
    public void removeAt(int index) {
        if (values[index] != DELETED) {
            values[index] = DELETED;
            gcNeeded = true;
        }
    }

    /**
     * Garbage collect.
     */
    private void gc() {
        // Compacts live entries to the front, keeping their order, and drops DELETED slots.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }

                o++;
            }
        }

        gcNeeded = false;
        size = o;
    }

    /**
     * Adds a mapping from the specified key to the specified Object,
     * replacing the previous mapping if there was one.
     * @param key The key
     * @param value The value
     */
    public void put(int key, E value) {
        int i = binarySearch(keys, 0, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // A deleted slot at the insertion point is reused without shifting.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compacts only when full; that may free enough room to skip growing.
            if (gcNeeded && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~binarySearch(keys, 0, size, key);
            }

            // Grows to the next slot size, e.g. size 10 gives idealCapacity(11) = 13.
            if (size >= keys.length) {
                int n = idealCapacity(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to keep the keys sorted.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        // Compacts first so the count excludes deleted entries.
        if (gcNeeded) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * @param index The index
     * @return The key
     */
    public int keyAt(int index) {
        // After compaction, index positions refer only to live entries.
        if (gcNeeded) {
            gc();
        }

        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     *
     * @param index The index
     * @return The value
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (gcNeeded) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     * @param key The key
     * @return The index
     */
    public int indexOfKey(int key) {
        if (gcNeeded) {
            gc();
        }

        return binarySearch(keys, 0, size, key);
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Drops value references so they can be collected; the keys are left as they are.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        gcNeeded = false;
    }

    /**
     * Does a binary search without any argument validation
     * @param array The sorted keys
     * @param start The first index to search
     * @param size The number of entries to search
     * @param value The key to find
     * @return The index of the key, or its bitwise complement of the insertion point
     */
    private static int binarySearch(int[] array, int start, int size, int value) {


        // Exclusive bounds; the loop narrows the range until hi is the first index whose key is at
        // least the value.
        int lo = start - 1, hi = start + size;

        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;

            if (array[mid] < value) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        // Not found returns ~insertionPoint, which is always negative, so callers test for i < 0.
        if (hi == start + size) {
            hi = ~(start + size);
        } else if (array[hi] == value) {
        } else {
            hi = ~hi;
        }

        return hi;
    }

    /**
     * Rounds a requested byte size up to the next power of two minus 12.
     * @param requestedSize The requested size in bytes
     * @return The rounded size
     */
    static int roundToSlotSize(int requestedSize) {
        // Picks the smallest 2^i - 12 that is at least the request, e.g. 44 gives 52 (64 - 12).
        for (int i = 4; i < 32; i++) {
            if (requestedSize <= (1 << i) - 12) {
                requestedSize = (1 << i) - 12;
                break;
            }
        }

        return requestedSize;
    }

    /**
     * Calculates the ideal capacity of an array
     * @param requestedCapacity The requested capacity
     * @return The ideal capacity
     */
    static int idealCapacity(int requestedCapacity) {
        // Treats each entry as 4 bytes, e.g. capacity 10 gives 40 bytes, rounded to 52, which is
        // 13 entries.
        return roundToSlotSize(requestedCapacity * 4) / 4;
    }
}
