/*
 * Copies a collection's elements into an array in iteration order, trusting the iterator over
 * size. If more elements arrive than size said, the array grows by about half. If fewer arrive, it
 * is trimmed. The second overload fills the caller's array when it is large enough; otherwise it
 * creates a new array of the same component type.
 */
package unnamed

import java.util.Arrays

/**
 * A shared zero-length result; nothing can be stored in it.
 */
val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        return EMPTY_ARRAY
    }

    val iterator = iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }

    var elements = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        elements[i++] = iterator.next()
        if (i >= elements.size) {
            if (!iterator.hasNext()) {
                return elements
            }

            // Computes (i * 3 + 1) ushr 1, so i = 10 gives 31 ushr 1 = 15. If overflow keeps this
            // from exceeding i, it is capped at Int.MAX_VALUE - 2; when i is already there,
            // OutOfMemoryError is thrown.
            var newCapacity = i * 3 + 1 ushr 1
            if (newCapacity <= i) {
                if (i < Int.MAX_VALUE - 2) {
                    newCapacity = Int.MAX_VALUE - 2
                } else {
                    throw OutOfMemoryError()
                }
            }
            elements = Arrays.copyOf(elements, newCapacity)
        } else if (!iterator.hasNext()) {
            // With fewer elements than size, the result is trimmed: size 5 with 3 elements gives
            // length 3.
            return Arrays.copyOf(elements, i)
        }
    }
}

fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = size
    var elements = array
    if (size == 0) {
        // An empty collection nulls the first slot, marking where the contents end.
        if (elements.isNotEmpty()) {
            elements[0] = null
        }
        return elements
    }

    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (elements.isNotEmpty()) {
            elements[0] = null
        }
        return elements
    }

    var newArray = if (size > elements.size) {
        // Reflection keeps the supplied array's component type, for example Array<String>, when a
        // larger array is needed.
        java.lang.reflect.Array.newInstance(elements.javaClass.componentType, size) as Array<Any?>
    } else {
        elements
    }
    var i = 0
    while (true) {
        newArray[i++] = iterator.next()
        if (i >= newArray.size) {
            if (!iterator.hasNext()) {
                return newArray
            }

            var newCapacity = i * 3 + 1 ushr 1
            if (newCapacity <= i) {
                if (i < Int.MAX_VALUE - 2) {
                    newCapacity = Int.MAX_VALUE - 2
                } else {
                    throw OutOfMemoryError()
                }
            }
            newArray = Arrays.copyOf(newArray, newCapacity)
        } else if (!iterator.hasNext()) {
            if (newArray === elements) {
                // The caller's array is reused, so a null right after the last element marks where
                // the contents end. This branch is reached only when i is below its length.
                elements[i] = null
                return elements
            } else {
                return Arrays.copyOf(newArray, i)
            }
        }
    }
}
