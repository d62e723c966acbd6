/*
 * Checks FixedStack's cap: pushes made before setMaxSize are dropped, and after setMaxSize(2)
 * three pushes leave two elements, with peek giving "2".
 */
package com.talbedor.firebase.CodeInput;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FixedStackTest {

    @Test
    public void keepsAtMostMaxSizeElements() {
        FixedStack<String> stack = new FixedStack<>();
        stack.push("dropped before a size is set");
        assertEquals(0, stack.size());

        stack.setMaxSize(2);
        stack.push("1");
        stack.push("2");
        stack.push("3");
        assertEquals(2, stack.size());
        assertEquals("2", stack.peek());
    }
}
