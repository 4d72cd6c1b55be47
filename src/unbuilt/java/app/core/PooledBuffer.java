/*
 * Each method assumes one data shape: append(int, Object), indexFor and getEntry use the interval
 * list; the String appends, ensureCapacity, toString and recycle use the char array; pushInt,
 * popInt and readIntOr use the int array; dot and getFloat use the float vector. size is shared
 * bookkeeping whose meaning follows the shape: total item count, stack depth, chars written,
 * vector length or a tag index. Calling a method meant for another shape fails with a
 * ClassCastException. Char arrays come from and go back to a shared pool under its lock.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buffer whose {@code data} has a shape chosen by {@code type} and the constructor used: a list of
 * intervals, an int stack, a status value, a pooled char array, a float vector or an image proxy.
 */
public class PooledBuffer {
    
    /**
     * Only the value 5 changes behaviour after construction, in toString; the other methods rely
     * on the caller to match data's shape.
     */
    public final int type;
    public int      size;
    public Object   data;
    
    /**
     * Fills the vector with initCapacity boxed zeros and sets size to that length, so dot covers
     * every slot.
     */
    public PooledBuffer(int initCapacity) {
        type = 3;
        size = initCapacity;
        Float[] array = new Float[initCapacity];
        for(int i = 0; i < initCapacity; i++) array[i] = 0f;
        data = array;
    }
    
    /**
     * The capacity argument becomes type and selects data's shape; size starts at zero in every
     * branch.
     */
    public PooledBuffer(int capacity, unnamed.ConstructorMarker reader) {
        type = capacity;
        switch(type) {
            case 2:
                // The int stack starts with room for 10 values and doubles in pushInt.
                data = new int[10];
                break;
            case 4:
                size = 0;
                data = status.Status.SUCCESS;
                break;
            case 5: {
                // Reuse a char array from the shared pool when one is available.
                char[] pooled;
                // The pool is shared, so taking an array and lowering charsTotal happen under its
                // lock, keeping the count equal to the chars it holds.
                synchronized (json.CharArrayPool.INSTANCE) {
                    collections.ArrayDeque arrays = json.CharArrayPool.arrays;
                    // Takes the most recently returned array, matching recycle's addLast, so the
                    // pool behaves as a stack.
                    pooled = (char[]) (arrays.isEmpty() ? null : arrays.removeLast());
                    if(pooled != null) {
                        json.CharArrayPool.charsTotal -= pooled.length;
                    }
                }
                // Falls back to a fresh 128-char array when the pool is empty; a pooled array
                // keeps whatever length it had.
                data = pooled == null ? new char[128] : pooled;
                break;
            }
            default:
                data = new ArrayList<>();
        }
    }
    
    /**
     * size here holds the index stored for name in the image's tag bundle, not a length; e.g. a
     * tag at index 2 gives size 2.
     */
    public PooledBuffer(camera.ImageProxy iface, String name) {
        type = 0;
        camera.ImageInfo info = iface.getImageInfo();
        if(info == null)
            throw new IllegalArgumentException("ImageProxy has no associated ImageInfo");
        final Integer index = info.getTagBundle().tagIndices.get(name);
        if(index != null) {
            this.size = index;
            data = iface;
        } else {
            throw new IllegalArgumentException("ImageProxy has no associated tag");
        }
    }
    
    
    /**
     * Adds an interval of {@code count} items holding {@code obj} after the existing intervals.
     */
    public void append(int count, Object obj) {
        // The new interval starts where the previous ones end; e.g. from size 0, append(3, a)
        // covers 0..2 and append(2, b) covers 3..4, leaving size 5. A zero count adds nothing, so
        // no interval is empty.
        int prevCount = size;
        if(count != 0) {
            final intervals.Interval<Object> entry2 = new intervals.Interval<>(prevCount, count, obj);
            size = prevCount + count;
            ((List<intervals.Interval<Object>>) data).add(entry2);
        }
    }
    
    @Override
    public String toString() {
        switch(type) {
            case 5:
                // Only the first size chars are text; the rest of the array is spare capacity.
                return new String((char[]) data, 0, size);
            default:
                return super.toString();
        }
    }
    
    public void append(long data) {
        // Writes the value in decimal, e.g. -42 becomes the three chars -42.
        append(String.valueOf(data));
    }
    
    public void append(String string) {
        checks.Intrinsics.checkNotNullParameter(string, "string");
        int length = string.length();
        // Grows first so getChars can write at size without running past the array.
        reserve(length);
        char[] array = (char[]) data;
        int startIndex = size;
        string.getChars(0, string.length(), array, startIndex);
        size += length;
    }
    
    // Writes the string from startIndex on at offset, escaping as needed, then a closing quote.
    public void append(int startIndex, int offset, String string) {
        int length = string.length();
        int index = startIndex;
        if(index < length) {
            do {
                int next = index + 1;
                // Each step reserves two slots past offset, enough for a raw char or a two-char
                // escape; longer escapes reserve again below.
                int needed = offset + 2;
                ensureCapacity(needed);
                char charAt = string.charAt(index);
                byte[] markers = json.StringEscapes.ESCAPE_MARKERS;
                // Chars beyond the marker table are copied as they are; marker 0 copies the char,
                // 1 writes the full replacement string, and any other value is written after a
                // backslash.
                int marker = charAt < markers.length ? markers[charAt] : 0;
                if(marker != 0) {
                    int newOffset;
                    if(marker != 1) {
                        char[] array = (char[]) data;
                        array[offset] = '\\';
                        array[offset + 1] = (char) marker;
                        newOffset = needed;
                    } else {
                        String str = json.StringEscapes.ESCAPE_STRINGS[charAt];
                        checks.Intrinsics.checkNotNull(str);
                        ensureCapacity(str.length() + offset);
                        char[] array = (char[]) data;
                        str.getChars(0, str.length(), array, offset);
                        newOffset = str.length() + offset;
                    }
                    offset = newOffset;
                } else {
                    char[] array = (char[]) data;
                    array[offset] = charAt;
                    offset++;
                }
                if(next >= length) {
                    break;
                }
                index = next;
            } while(true);
        }
        // With startIndex at or past the end of the string, only the quote is written at offset.
        ensureCapacity(offset + 1);
        ((char[]) data)[offset] = '\"';
        // size becomes one past the quote whatever it was before, so the chars before offset must
        // already be in place.
        size = offset + 1;
    }
    
    public void reserve(int extra) {
        // Capacity is counted from size, so extra is the number of chars about to be appended.
        ensureCapacity(this.size + extra);
    }
    
    public void ensureCapacity(int minCapacity) {
        // Grows when length is not above minCapacity, to the larger of minCapacity and twice size;
        // e.g. length 128, size 100 and minCapacity 130 give 200, while size 10 gives 130.
        if(((char[]) data).length <= minCapacity) {
            int newSize = (minCapacity < size * 2) ?  size * 2 : minCapacity;
            char[] array = Arrays.copyOf((char[]) data, newSize);
            checks.Intrinsics.checkNotNullExpressionValue(array, "java.util.Arrays.copyOf(this, newSize)");
            data = array;
        }
    }
    
    
    /**
     * Binary search for the interval with the largest startIndex not above key; intervals must be
     * sorted and begin at 0. E.g. starts 0, 3, 5 and key 4: mid 1 has start 3, left moves to 2
     * whose start 5 exceeds 4, so 1 is returned.
     */
    public int indexFor(List<intervals.Interval<Object>> index, int key) {
        int left  = 0;
        int right = lists.ListUtils.lastIndex(index);
        int mid;
        intervals.Interval<Object> entry0;
        while(left < right) {
            mid    = (left + right) / 2;
            entry0 = index.get(mid);
            
            if(entry0.startIndex == key) {
                return mid;
            } else if(entry0.startIndex < key) {
                
                left = mid + 1;
                // After left moves, the next start is checked, so a key inside mid's interval
                // returns mid at once.
                intervals.Interval<Object> entry2 = index.get(left);
                
                if(key < entry2.startIndex) {
                    return mid;
                }
            } else {
                right = mid - 1;
            }
        }
        return left;
    }
    
    /**
     * Returns the interval that contains the given index.
     */
    public intervals.Interval<?> getEntry(int index) {
        // index must lie in 0..size-1, the total item count over all intervals.
        if(index >= 0 && index < size) {
            return ((List<intervals.Interval<Object>>) data).get(indexFor((List<intervals.Interval<Object>>) data, index));
        } else {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
    }
    
    public float dot(PooledBuffer a) {
        checks.Intrinsics.checkNotNullParameter(a, "a");
        float sum = 0;
        // Loops over this buffer's size, so a must hold at least as many entries; a size of 0
        // gives 0.
        if(size > 0) {
            int i = 0;
            do {
                int next = i + 1;
                sum += a.getFloat(i) * getFloat(i);
                if(next >= size) {
                    break;
                }
                i = next;
            } while(true);
        }
        return sum;
    }
    
    public float getFloat(int i) {
        return ((Float[]) data)[i];
    }
    
    public int popInt() {
        // Decrements before reading, so the top value sits at size-1; callers must ensure size is
        // above 0.
        return ((int[]) data)[--size];
    }
    
    public void pushInt(int i) {
        // Doubles the array when full, e.g. from 10 to 20 on the eleventh push.
        if(size >= ((int[]) data).length) {
            int[] grown = Arrays.copyOf((int[]) data, ((int[]) data).length * 2);
            checks.Intrinsics.checkNotNullExpressionValue(grown, "java.util.Arrays.copyOf(this, newSize)");
            data = grown;
        }
        int index = size;
        size = (index + 1);
        ((int[]) data)[index] = i;
    }
    
    // Returns the top of the int stack without removing it, or the given value when empty.
    public int readIntOr(int i) {
        int count = size;
        int value = i;
        if(count > 0) {
            value = ((int[]) data)[count - 1];
        }
        return value;
    }
    
    public void recycle() {
        json.CharArrayPool pool = json.CharArrayPool.INSTANCE;
        char[] chars        = (char[]) data;
        checks.Intrinsics.checkNotNullParameter(chars, "array");
        synchronized (pool) {
            int limit       = json.CharArrayPool.charsTotal;
            int length      = chars.length;
            int maxCapacity = json.CharArrayPool.maxCharsInPool;
            // Pools the array only while the total stays strictly below maxCharsInPool; data still
            // refers to it either way, so a later type-5 buffer may receive the same array.
            if(length + limit < maxCapacity) {
                json.CharArrayPool.charsTotal = limit + chars.length;
                json.CharArrayPool.arrays.addLast(chars);
            }
        }
    }
}
