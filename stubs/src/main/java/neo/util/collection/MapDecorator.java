// Stand-in for the maker's utility library: a map that passes every call to another map.
package neo.util.collection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MapDecorator<K, V> implements Map<K, V> {

    private final Map<K, V> mDelegate;

    public MapDecorator(Map<K, V> pDelegate) {
        mDelegate = pDelegate;
    }

    public int size() {
        return mDelegate.size();
    }

    public boolean isEmpty() {
        return mDelegate.isEmpty();
    }

    public boolean containsKey(Object pKey) {
        return mDelegate.containsKey(pKey);
    }

    public boolean containsValue(Object pValue) {
        return mDelegate.containsValue(pValue);
    }

    public V get(Object pKey) {
        return mDelegate.get(pKey);
    }

    public V put(K pKey, V pValue) {
        return mDelegate.put(pKey, pValue);
    }

    public V remove(Object pKey) {
        return mDelegate.remove(pKey);
    }

    public void putAll(Map<? extends K, ? extends V> pMap) {
        mDelegate.putAll(pMap);
    }

    public void clear() {
        mDelegate.clear();
    }

    public Set<K> keySet() {
        return mDelegate.keySet();
    }

    public Collection<V> values() {
        return mDelegate.values();
    }

    public Set<Entry<K, V>> entrySet() {
        return mDelegate.entrySet();
    }

    public boolean equals(Object pObject) {
        return mDelegate.equals(pObject);
    }

    public int hashCode() {
        return mDelegate.hashCode();
    }

    public String toString() {
        return mDelegate.toString();
    }
}
