/*
 * Tests FixedLengthStack. Pushing past capacity drops the bottom element, get(0) reads the bottom,
 * pop returns the top or null when empty, and a capacity below 1 throws IllegalArgumentException.
 */
package app.stack

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FixedLengthStackTest {

    @Test
    fun pushingPastTheCapacityDropsTheBottomAndKeepsTheOrder() {
        val stack = FixedLengthStack<String>(3)
        listOf("a", "b", "c", "d", "e").forEach { stack.push(it) }
        assertEquals(3, stack.size())
        // Five pushes into capacity 3 drop a and b, so indexes 0 to 2 read c, d, e.
        assertEquals(listOf("c", "d", "e"), (0 until 3).map { stack.get(it) })
        assertEquals("e", stack.getLast())
    }

    @Test
    fun poppingDownToEmpty() {
        val stack = FixedLengthStack<String>(3)
        listOf("a", "b", "c", "d").forEach { stack.push(it) }
        // Pushing d dropped a, and pops come top first: d, c, b.
        assertEquals(listOf("d", "c", "b"), List(3) { stack.pop() })
        assertTrue(stack.isEmpty())
        assertEquals(0, stack.size())
        // Popping an empty stack returns null rather than throwing; a push after that starts again
        // at index 0.
        assertNull(stack.pop())
        stack.push("x")
        assertEquals(1, stack.size())
        assertEquals("x", stack.get(0))
    }

    @Test
    fun afterAWrapPopsAndPushesKeepTheBottom() {
        val stack = FixedLengthStack<String>(3)
        listOf("a", "b", "c", "d").forEach { stack.push(it) }
        stack.pop()
        // After the wrap and one pop, the bottom is still b.
        assertEquals(listOf("b", "c"), (0 until 2).map { stack.get(it) })
        stack.pop()
        stack.push("x")
        assertEquals(2, stack.size())
        // The new push sits above b, not in the slot a was dropped from.
        assertEquals(listOf("b", "x"), (0 until 2).map { stack.get(it) })
    }

    @Test(expected = IllegalArgumentException::class)
    fun aCapacityBelowOneIsRefused() {
        FixedLengthStack<String>(0)
    }
}
