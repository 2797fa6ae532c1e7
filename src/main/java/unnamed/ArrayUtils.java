package unnamed;

import java.util.Arrays;
import java.util.Collection;

public class ArrayUtils {

    /**
     * Reverses array[offset .. offset+length-1] in place; for example {1,2,3,4,5} with offset 1
     * and length 3 becomes {1,4,3,2,5}. With an odd length the middle element stays put.
     */
    public static void reverse(byte[] array, int offset, int length) {
        int end = (offset + length) - 1;
        if (end >= array.length) {
            end = array.length - 1;
        }
        for (int i = 0; i < length / 2; i++) {
            byte tmp = array[end - i];
            array[end - i] = array[offset + i];
            array[offset + i] = tmp;
        }
    }

    /**
     * Reverses a full copy, so the input array is left unchanged.
     */
    public static byte[] copyReversed(byte[] array, int offset, int length) {
        byte[] cpy = Arrays.copyOf(array, array.length);
        reverse(cpy, offset, length);
        return cpy;
    }

    /**
     *
     * @return True if the array is null or an empty array.
     */
    public static boolean isEmptyArray(Object[] a) {
        return a == null || a.length == 0;
    }

    /**
     *
     * @return True if the collection is null or an empty collection.
     */
    public static boolean isEmptyCollection(Collection a) {
        return a == null || a.isEmpty();
    }

    /**
     *
     * @return True if the array has single element.
     */
    public static boolean isSingleElement(Object[] a) {
        // A null array counts as not single.
        return a != null && a.length == 1;
    }
}
