package com.parse;

/**
 * Reaches Parse's package-private parts: undoing Parse.initialize, which runs once a process, so
 * that every test starts through the app's own Application; and the count of saves and deletes
 * still queued by saveEventually and deleteEventually.
 */
public final class ParseTestAccess {
    public static void reset() {
        Parse.destroy();
    }

    public static int pendingEventually() {
        // Tests wait for zero before reading the back end or the local datastore.
        return Parse.getEventuallyQueue().pendingCount();
    }
}
