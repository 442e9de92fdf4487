/*
 * Creates pool threads named prefix-0, prefix-1 and so on with a fixed priority, wrapping each run
 * so an Exception or Error is printed rather than propagating out of the thread.
 */
package com.torrorex.filter.edit.effect;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger();
    private final String prefix;
    private final int priority;

    public NamedThreadFactory(String prefix, int priority) {
        this.prefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread ret = new Thread(r, prefix + "-" + threadNumber.getAndIncrement()) {
            @Override
            public void run() {
                try {
                    super.run();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        };

        // setPriority throws IllegalArgumentException for values outside 1 to 10.
        ret.setPriority(priority);
        return ret;
    }
}
