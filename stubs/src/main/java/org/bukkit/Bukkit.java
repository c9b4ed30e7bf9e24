// Stand-in for the Paper API.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.Recipe;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any set server, where Bukkit throws instead.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static Entity getEntity(UUID uuid) { return server.getEntity(uuid); }
}
