/*
 * Tests the toArray extensions, imported under another name, against collections whose reported
 * size disagrees with what their iterator yields. The results must follow the iterator.
 */
package app.collections

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import app.collections.toArray as collectionToArray

class CollectionArraysTest {
    /**
     * Reports the given size while iterating the given items, so size and contents can differ.
     */
    fun reporting(size: Int, vararg items: Any?) = object : AbstractCollection<Any?>() {
        override val size = size
        override fun iterator() = items.iterator()
    }

    @Test
    fun toArrayFollowsTheIteratorNotTheSize() {
        assertSame(EMPTY_ARRAY, emptyList<Any?>().collectionToArray())
        // A reported size of 2 with no items still yields the shared EMPTY_ARRAY.
        assertSame(EMPTY_ARRAY, reporting(2).collectionToArray())
        assertArrayEquals(arrayOf<Any?>("a", "b"), reporting(5, "a", "b").collectionToArray())
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4, 5), reporting(2, 1, 2, 3, 4, 5).collectionToArray())
    }

    @Test
    fun toArrayIntoACallersArray() {
        val empty = arrayOf<Any?>("x")
        assertSame(empty, emptyList<Any?>().collectionToArray(empty))
        val room = arrayOf<Any?>("x", "x", "x", "x")
        // Two items into four slots: the array is filled in place rather than replaced.
        assertSame(room, reporting(3, "a", "b").collectionToArray(room))
        // The slot after the last item is set to null; later slots keep their old contents.
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), room)
        assertEquals(null, empty[0])
        // Three items do not fit one slot, so a new array with the same String component type is
        // returned.
        val result = reporting(2, "a", "b", "c").collectionToArray(arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(String::class.java, result.javaClass.componentType)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), result)
    }
}
