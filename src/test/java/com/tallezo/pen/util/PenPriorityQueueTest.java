/*
 * Checks a queue bounded to three items that pops the smallest priority first. When full, a push
 * succeeds only by evicting the largest kept item, a larger priority is refused, and a null item
 * is refused whatever its priority.
 */
package com.tallezo.pen.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PenPriorityQueueTest {

    @Test
    void popsSmallestFirstAndKeepsOnlyTheBestWhenFull() {
        PenPriorityQueue queue = new PenPriorityQueue(3);
        assertTrue(queue.push("c", 3.0));
        assertTrue(queue.push("a", 1.0));
        assertTrue(queue.push("d", 4.0));
        assertTrue(queue.push("b", 2.0));      // full: replaces the largest ("d")
        assertFalse(queue.push("e", 5.0));     // larger than everything kept
        assertFalse(queue.push(null, 0.0));
        assertEquals("a", queue.peek());
        assertEquals("a", queue.pop());
        assertEquals("b", queue.pop());
        assertEquals("c", queue.pop());
        assertTrue(queue.isEmpty());
        // Popping an empty queue yields null rather than throwing.
        assertNull(queue.pop());
    }
}
