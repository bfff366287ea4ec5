/*
 * ArrayMap that memoizes hashCode in hashCache; each overridden mutation (put, putAll, setValueAt,
 * removeAt, clear) resets it to zero first, so the next hashCode recomputes from the current
 * contents.
 */
package ccue;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class CachedHashMap extends ArrayMap {
    public int hashCache;

    @Override
    public void clear() {
        hashCache = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // Zero doubles as not computed, so a map whose real hash is zero recomputes on every call.
        if (hashCache == 0) {
            hashCache = super.hashCode();
        }
        return hashCache;
    }

    @Override
    public void putAll(SimpleArrayMap sourceMap) {
        hashCache = 0;
        super.putAll(sourceMap);
    }

    @Override
    public Object removeAt(int i) {
        hashCache = 0;
        return super.removeAt(i);
    }

    @Override
    public Object setValueAt(int i, Object obj) {
        hashCache = 0;
        return super.setValueAt(i, obj);
    }

    @Override
    public Object put(Object obj, Object obj2) {
        hashCache = 0;
        return super.put(obj, obj2);
    }
}
