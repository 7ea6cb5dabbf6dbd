/*
 * Copies a collection's elements into an array by walking its iterator rather than trusting the
 * reported size, so a collection whose size and iteration disagree still gives a correct result.
 * Both functions fill from the iterator, grow the array by about half again when the iterator
 * outruns it, and trim or mark the end when it stops early. The second one writes into the
 * caller's array when that array is large enough.
 */
package app.collections

import java.util.Arrays

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOf()

fun Collection<*>.toArray(): Array<Any?> {
    val size = this.size
    // A zero size short-circuits to the shared empty array, so no new array is allocated for empty
    // collections.
    if (size == 0) return EMPTY_ARRAY
    val iterator = this.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // Growth is roughly 1.5x plus a half, e.g. i = 10 gives (31 ushr 1) = 15; if that does
            // not exceed i, the size is capped at Int.MAX_VALUE - 2 and filling past it throws.
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= newSize) throw OutOfMemoryError()
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            // The iterator yielded fewer elements than size promised, so the array is trimmed to
            // the i elements actually written.
            if (!iterator.hasNext()) return Arrays.copyOf(result, i)
        }
    }
}

fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (size == 0) {
        // A null in the first slot marks that nothing was written into the caller's array.
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    // When the caller's array is too small, a new one is made with the same component type, so the
    // result keeps the caller's array type.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = Int.MAX_VALUE - 2
                if (i >= newSize) throw OutOfMemoryError()
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            if (!iterator.hasNext()) {
                // Inside the caller's own array, the slot just past the last element is nulled to
                // mark the end instead of shrinking the array.
                if (result === array) {
                    array[i] = null
                    return array
                }
                return Arrays.copyOf(result, i)
            }
        }
    }
}
