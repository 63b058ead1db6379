/*
 * Keeps a map of properties whose stored keys are an AttributeKey prefix followed by the caller's
 * key, with each mutating or snapshot method holding the instance lock. mergeProperties and
 * removeMatching change the map, log each change in pending, and drop the cached read-only
 * snapshot so the next getView copies it afresh. filterByPrefix, filter and getDeviceAttributes
 * read only that snapshot, so they iterate without holding the lock. getPending hands over the
 * change log and starts an empty one, so each logged change is returned once.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores properties that can be set and read from any thread.
 *
 * Keys are stored in prefixed form.
 */
public class PropertyStore
{
    /**
     * Concatenates with no separator, so the stored key is the prefix text followed directly by
     * userKey.
     */
    private static String prefixKey(final AttributeKey key, final String userKey)
    {
        return key.getPrefix() + userKey;
    }

    private Map<String, Object> properties;
    /**
     * Null until the first getView and again after any change, so readers get a fresh copy after
     * every merge or removal.
     */
    private Map<String, Object> cachedView = null;
    // Changes since getPending was last called; a null value is a removal.
    private Map<String, Object> pending = new HashMap<String, Object>();

    PropertyStore()
    {
        properties = new HashMap<String, Object>();
    }

    private PropertyStore(Map<String, Object> properties)
    {
        // The given map is copied, so later changes to the caller's map do not reach the store.
        this.properties = new HashMap<String, Object>(properties);
    }

    static PropertyStore fromJson(JSONObject properties)
    {
        Map map = JsonMapper.toMap(properties);

        return new PropertyStore(map);
    }

    static PropertyStore fromJsonPrefixed(JSONObject properties)
    {
        Map map = JsonMapper.toMap(properties);

        Map qualified = new HashMap<String, Object>();
        for (Object ent : map.entrySet())
        {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>)ent;
            // Every incoming key gets the DEFAULT prefix, so these values are what
            // getDeviceAttributes later returns.
            qualified.put(prefixKey(AttributeKey.DEFAULT, entry.getKey()), entry.getValue());
        }

        return new PropertyStore(qualified);
    }

    synchronized JSONObject toJson()
    {
        return new JSONObject(properties);
    }

    /**
     * Merge properties; a null value removes the property
     * @return true if any were changed
     */
    synchronized boolean mergeProperties(AttributeKey key, Map<String, Object> map)
    {
        boolean updated = false;

        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            String qualifiedKey = prefixKey(key, entry.getKey());
            Object value = entry.getValue();

            // Entries equal to the current value are skipped. Repeating the same merge therefore
            // returns false and leaves both pending and the cache untouched.
            if (!Utils.valuesEqual(value, properties.get(qualifiedKey)))
            {
                if (value != null)
                    properties.put(qualifiedKey, value);
                else
                    properties.remove(qualifiedKey);

                // A removal is logged as a null value, following the same convention as pending.
                pending.put(qualifiedKey, value);
                updated = true;
            }
        }

        if (updated)
            cachedView = null;

        return updated;
    }

    /**
     * Removes everything with the requested prefix
     */
    synchronized void removeMatching(AttributeKey key)
    {
        boolean valueRemoved = false;
        Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Object> entry = it.next();
            // A non-null result means the entry carries this key's prefix, the same test
            // filterByPrefix uses.
            if (key.getUnqualifiedKey(entry.getKey()) != null)
            {
                valueRemoved = true;
                pending.put(entry.getKey(), null);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the entry set.
                it.remove();
            }
        }

        if (valueRemoved)
            cachedView = null;
    }

    synchronized Object getValue(AttributeKey key, String unprefixed)
    {
        String qualified = prefixKey(key, unprefixed);
        return properties.get(qualified);
    }

    /**
     * Props matching the key's prefix, without the prefix
     */
    public Map<String, Object> filterByPrefix(final AttributeKey key)
    {
        Map<String, Object> ret = new HashMap<String, Object>();
        // This method takes no lock itself. getView takes it and returns an immutable snapshot, so
        // concurrent merges cannot disturb this loop.
        for (Map.Entry<String, Object> entry : getView().entrySet())
        {
            String unadorned = key.getUnqualifiedKey(entry.getKey());
            if (unadorned != null)
                ret.put(unadorned, entry.getValue());
        }

        return Collections.unmodifiableMap(ret);
    }

    public static EntryFilter createFilter()
    {
        return new UnqualifiedKeyFilter();
    }

    public Map<String, Object> filter(EntryFilter filter)
    {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : getView().entrySet())
        {
            // Accepted entries keep their full prefixed keys, unlike filterByPrefix.
            if (filter.isUnqualified(entry))
                result.put(entry.getKey(), entry.getValue());
        }

        return Collections.unmodifiableMap(result);
    }

    synchronized Map<String, Object> getPending()
    {
        // Swapping in a new map rather than clearing lets the caller keep the returned changes
        // while new changes go into the fresh log.
        Map<String, Object> changes = pending;
        pending = new HashMap<String, Object>();
        return changes;
    }

    /**
     * The device's own properties, stored in the default namespace
     */
    public Map<String, Object> getDeviceAttributes()
    {
        return filterByPrefix(AttributeKey.DEFAULT);
    }

    synchronized Map<String, Object> getView()
    {
        // The copy is made only when the cache was reset, so repeated reads between changes share
        // one snapshot.
        if (cachedView == null)
            cachedView = Collections.unmodifiableMap(new HashMap<String, Object>(properties));

        return cachedView;
    }
}
