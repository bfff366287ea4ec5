/*
 * Reads key/value string flags from a content provider URI and caches them in memory, one loader
 * per URI. getInstance creates and registers a loader under a class lock; loadFlags queries the
 * provider lazily under the loader's own lock and keeps the result in a volatile map, which
 * invalidate clears so the next read queries again. Query failures are logged and read as an empty
 * map without being cached. clearInstances unregisters each cached loader's observer and empties
 * the cache.
 */
package ccue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FlagContentLoader implements FlagSource {

  /**
   * Column order matters: loadFlags reads column 0 as the key and column 1 as the value.
   */
  public static final String[] projection = {"key", "value"};

  /**
   * Shared cache keyed by URI; it is read and changed only inside code synchronized on the class.
   */
  public static final Map<Uri, FlagContentLoader> instances = new SmallArrayMap();

  public final ContentObserver observer;
  public final Object lock;
  public final ContentResolver resolver;
  public final Uri uri;
  public final Runnable onChange;
  public final List listeners;
  /**
   * Null means not loaded yet or invalidated; volatile so a reader outside the lock sees a map
   * published by loadFlags.
   */
  public volatile Map flags;

  public FlagContentLoader(ContentResolver resolver, Uri uri, Runnable onChange) {
    this.observer = new FlagChangeObserver(this, null);
    this.lock = new Object();
    this.listeners = new ArrayList();
    // getClass on a null argument throws NullPointerException, so both arguments are checked
    // before the observer is registered.
    resolver.getClass();
    uri.getClass();
    this.resolver = resolver;
    this.uri = uri;
    this.onChange = onChange;
    // If registration throws SecurityException, getInstance catches it and returns null.
    resolver.registerContentObserver(uri, false, this.observer);
  }

  public static FlagContentLoader getInstance(ContentResolver resolver, Uri uri, Runnable onChange) {
    synchronized (FlagContentLoader.class) {
      FlagContentLoader loader = instances.get(uri);
      if (loader == null) {
        try {
          loader = new FlagContentLoader(resolver, uri, onChange);
          try {
            instances.put(uri, loader);
          } catch (SecurityException ex) {
            // the loader is still returned even if it could not be cached
          }
        } catch (SecurityException ex) {
          // Nothing is cached in this case, so a later call for the same URI tries again.
          return null;
        }
      }

      return loader;
    }
  }

  public static synchronized void clearInstances() {
    Iterator iterator = instances.values().iterator();

    while(iterator.hasNext()) {
      FlagContentLoader loader = (FlagContentLoader)iterator.next();
      loader.resolver.unregisterContentObserver(loader.observer);
    }

    instances.clear();
  }

  @Override
  public final Object getValue(String name) {
    Map flags = this.loadFlags();
    // Values are stored as strings, so the cast holds; an unknown name gives null.
    return (String)flags.get(name);
  }

  public final Map loadFlags() {
    Map flags = this.flags;
    if (flags == null) {
      synchronized (this.lock) {
        // Checked again under the lock so threads that waited behind a loading thread reuse its
        // map instead of querying again.
        flags = this.flags;
        if (flags == null) {
          // The query reads from disk on the calling thread, so disk reads are allowed for its
          // duration and the old policy is restored in finally.
          StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
          try {
            flags = (Map) FlagQueryRunner.run(() -> {
              Cursor cursor = resolver.query(uri, projection, null, null, null);
              if (cursor == null) {
                return Collections.emptyMap();
              }
              Map map;
              try {
                int count = cursor.getCount();
                if (count == 0) {
                  return Collections.emptyMap();
                }
                // small result sets use the compact map, larger ones a plain hash map
                if (count <= 256) {
                  map = new SmallArrayMap(count);
                } else {
                  // Capacity count with load factor 1.0 holds all rows without rehashing; for
                  // example 300 rows get a 512-bucket table.
                  map = new HashMap<>(count, 1.0F);
                }
                while (cursor.moveToNext()) {
                  map.put(cursor.getString(0), cursor.getString(1));
                }
              } finally {
                cursor.close();
              }
              return map;
            });
          } catch (SecurityException | SQLiteException | IllegalStateException ex) {
            Log.e("ConfigurationContentLdr",
                "PhenotypeFlag unable to load ContentProvider, using default values");
            // Leaving flags null means the failure is not cached and the next call queries the
            // provider again.
            flags = null;
          } finally {
            StrictMode.setThreadPolicy(oldPolicy);
          }
          this.flags = flags;
        }
      }
    }

    // Callers never get null: a failed load reads as an empty map.
    return (Map)(flags != null ? flags : Collections.emptyMap());
  }

  public final void invalidate() {
    synchronized (this.lock) {
      // Taken under the load lock, so a load in progress finishes and publishes first, then this
      // clears it and the next read queries again.
      this.flags = null;
      this.onChange.run();
    }

    synchronized (this) {
      Iterator iterator = this.listeners.iterator();
      if (iterator.hasNext()) {
        ListenerNotifier.notifyListener(iterator.next());
        throw null;
      }
    }
  }

}
