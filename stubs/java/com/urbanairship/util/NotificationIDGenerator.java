// Stand-in for Urban Airship's notification id source (com.urbanairship.util.NotificationIDGenerator): ids run
// through a fixed range, so the oldest notification is replaced once the range is used up.
package com.urbanairship.util;

public class NotificationIDGenerator {
    private static final int START = 1000;
    private static final int RANGE = 40;

    private static int next = START;

    public static synchronized int nextID() {
        int id = next;
        next = next + 1 < START + RANGE ? next + 1 : START;
        return id;
    }
}
