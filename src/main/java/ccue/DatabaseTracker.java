/*
 * Holds an AppDatabase with a set that compares members by reference identity, so distinct but
 * equal objects are kept separately.
 */
package ccue;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class DatabaseTracker {
    public final AppDatabase database;
    public final Set observedSet;

    public DatabaseTracker(AppDatabase database) {
        this.database = database;

        final Set<Object> identitySet = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

        this.observedSet = identitySet;
    }
}
