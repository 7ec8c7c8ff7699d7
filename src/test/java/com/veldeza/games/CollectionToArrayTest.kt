/*
 * Checks the toArray helper, imported as copyToArray, which copies a collection into an Object
 * array or into a given one. The sized collections report a size that differs from what their
 * iterator yields, showing that the copy follows the iterator.
 */
package com.veldeza.games

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import unnamed.EMPTY_ARRAY
import unnamed.toArray as copyToArray

class CollectionToArrayTest {
    /** A collection whose size says one count while its iterator gives another. */
    private fun sized(size: Int, vararg items: Any?) = object : AbstractCollection<Any?>() {
        override val size = size
        override fun iterator() = items.iterator()
    }

    @Test
    fun toArrayCopiesWhatTheIteratorGives() {
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), listOf(1, 2, 3).copyToArray())
        assertSame(EMPTY_ARRAY, emptyList<Any>().copyToArray())
        // Size claims 2 with no items and still gives the shared EMPTY_ARRAY; a claimed size of 3
        // with one item gives one slot, and a claimed size of 1 with four items gives all four.
        assertSame(EMPTY_ARRAY, sized(2).copyToArray())
        assertArrayEquals(arrayOf<Any?>(1), sized(3, 1).copyToArray())
        assertArrayEquals(arrayOf<Any?>(1, 2, 3, 4), sized(1, 1, 2, 3, 4).copyToArray())
    }

    @Test
    fun toArrayFillsTheGivenArrayOrANewOneOfItsType() {
        val big = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(big, listOf("a", "b").copyToArray(big))
        // The given array is large enough, so it is filled in place; the slot after the last item
        // becomes null, and later slots keep their values.
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), big)
        @Suppress("UNCHECKED_CAST")
        val grown = listOf("a", "b").copyToArray(arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf<Any?>("a", "b"), grown)
        // A too-small array yields a new array with the same component type, here String.
        assertEquals(String::class.java, grown.javaClass.componentType)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), sized(2, "a", "b", "c").copyToArray(arrayOfNulls(2)))
        val one = arrayOf<Any?>("x")
        assertSame(one, emptyList<Any>().copyToArray(one))
        assertNull(one[0])
    }
}
