// Stand-in for the Paper API.
package org.bukkit.persistence;

/**
 * Lacks Bukkit's primitive conversions.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;

    Class<C> getComplexType();
}
