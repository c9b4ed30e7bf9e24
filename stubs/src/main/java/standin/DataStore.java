// Stand-in for the server's persistent data container: typed values per entity and per item meta.
package standin;

import java.util.HashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Equal to another store holding the same values. */
public final class DataStore extends HashMap<NamespacedKey, Object> implements PersistentDataContainer {
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { put(key, type.getComplexType().cast(value)); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = get(key);
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value == null ? defaultValue : value;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }
}
