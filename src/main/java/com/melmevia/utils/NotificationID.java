/*
 * Hands out increasing IDs, starting at 1, from one atomic counter shared by all threads.
 */
package com.melmevia.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationID{
    private final static AtomicInteger counter = new AtomicInteger(0);
    public static int getID(){
        return counter.incrementAndGet();
        
    }
}
