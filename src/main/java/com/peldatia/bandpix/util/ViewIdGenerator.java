/*
 * Hands out view ids from 1 up to 0xffffff and then wraps back to 1, using a lock-free
 * compare-and-set loop so that concurrent callers get distinct values.
 */
package com.peldatia.bandpix.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ID geneartor
 */
public class ViewIdGenerator {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateViewId() {
        int result, newValue;

        do {
            result = nextId.get();
            newValue = result + 1;
            // For example, when the counter holds 0xffffff, that value is returned and the counter
            // resets to 1, so 0 is never returned.
            if (newValue > 0xffffff) {
                newValue = 1;
            }
        } while (!nextId.compareAndSet(result, newValue));

        return result;
    }
}
