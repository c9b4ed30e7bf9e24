/*
 * Runs the ZenneVel plug-in end to end. Each test gets its own temporary folder and server, loads
 * the plug-in through the test class loader, types command and action lines, and checks what they
 * print. The helpers build on each other: plant hands out the items and right-clicks farmland, at
 * finds the resulting entities by block, age back-dates their stored data, and cancelled fires a
 * hand-built event. Growth is checked by back-dating and then waiting, because the server only
 * advances time during a wait line.
 */
package de.zennevel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test runs ZenneVel in the stand-in server, loaded by its plugin.yml. */
class ZenneVelTest {
    /**
     * Fresh for each test; the config lands in plugins/ZenneVel under it, so a second start()
     * reads an edited file.
     */
    @TempDir
    Path dir;
    StandInServer server;
    String started;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir.toFile());
        // The test's class loader holds plugin.yml; started keeps what enabling printed.
        started = server.load(getClass().getClassLoader());
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Joins every line's output in order, so one has() can check a whole sequence.
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    /** Gives the items and plants a tomato on farmland at each X 64 0. */
    void plant(int... xs) {
        // Slot 1 holds the seeds, as its stack drops from 8 to 7 after one planting.
        run("/doeneritems", "hold 1");
        for (int x : xs) run("block " + x + " 64 0 FARMLAND", "use " + x + " 64 0");
    }

    <T extends Entity> T at(Class<T> kind, int x) {
        // Entities sit at block centres, so block X 2 matches X 2.5; Y and Z are ignored, and no
        // match throws.
        return server.world.getEntitiesByClass(kind).stream().filter(e -> e.getLocation().getX() == x + 0.5).findFirst().orElseThrow();
    }

    /** Sets the crop's last growth that many 60-second intervals back; -1 makes it ripe. */
    void age(int x, long intervals) {
        var data = at(ItemDisplay.class, x).getPersistentDataContainer();
        // Stage 5 is the ripe top stage. Otherwise the extra second puts last_growth just past the
        // boundary: for example, 3 intervals gives now minus 181 000 ms.
        if (intervals < 0) data.set(new NamespacedKey("zennevel", "crop_stage"), PersistentDataType.INTEGER, 5);
        else data.set(new NamespacedKey("zennevel", "last_growth"), PersistentDataType.LONG, System.currentTimeMillis() - intervals * 60_000 - 1000);
    }

    boolean cancelled(Event event) {
        server.callEvent(event);
        return event.isCancelled();
    }

    @Test
    void startWritesConfigAndStopLogsEnd() throws Exception {
        assertEquals("[ZenneVel] ZenneVel mit Custom-Crops wurde gestartet!\n", started);
        has(Files.readString(dir.resolve("plugins/ZenneVel/config.yml")), "growth-seconds-per-stage: 60");
        has(run("stop"), "[ZenneVel] ZenneVel wurde beendet.");
    }

    @Test
    void doeneritemsGivesPlayerTheItems() {
        has(run("/doeneritems"), "[Spieler] Döner-Zutaten + je 8 Samen wurden gegeben.");
        has(run("inv"), "8: 1 PAPER \"Rotkraut\"", "9: 8 WHEAT_SEEDS \"Rotkrautsamen\"", "10: 1 COOKED_CHICKEN \"Hähnchen-Döner\"");
        has(run("console doeneritems"), "[Konsole] Dieser Befehl funktioniert nur als Spieler.");
    }

    @Test
    void seedOnFarmlandPlantsCrop() {
        plant(0);
        assertEquals("item_display 0 65 0 with 1 PAPER zennevel:crops/tomate_1\ninteraction 0 65 0 0.35x0.24\n", run("entities"));
        // The display is centred at Y 65.5, while the hitbox stands on the block floor at 65.0.
        assertEquals(65.5, at(ItemDisplay.class, 0).getLocation().getY());
        assertEquals(65.0, at(Interaction.class, 0).getLocation().getY());
        has(run("inv"), "1: 7 WHEAT_SEEDS");
    }

    @Test
    void plantingRefusals() {
        plant(0);
        run("block 2 64 0 STONE", "block 4 64 0 FARMLAND", "block 4 65 0 DIRT", "block 6 64 0 FARMLAND", "block 8 64 0 FARMLAND");
        // Stone is passed over; farmland under dirt and the already planted block are cancelled.
        has(run("use 2 64 0", "use 4 64 0", "use 0 64 0"), "STONE light 15: not", "4 64 0 FARMLAND light 15: cancelled", "0 64 0 FARMLAND light 15: cancelled");
        // A plain wheat seed in the main hand is left alone; the plug-in's seed from slot 1 in the
        // off hand is cancelled.
        for (var hand : EquipmentSlot.values()) {
            var item = hand == EquipmentSlot.HAND ? new ItemStack(Material.WHEAT_SEEDS) : server.player.slots[1];
            assertEquals(hand == EquipmentSlot.OFF_HAND, cancelled(new PlayerInteractEvent(server.player, Action.RIGHT_CLICK_BLOCK, item, server.world.getBlockAt(8, 64, 0), hand)));
        }
        run("gamemode creative", "use 6 64 0");
        assertEquals(3, server.world.getEntitiesByClass(ItemDisplay.class).size());
        // Three crops stand but only two seeds were used, so one planting took none.
        has(run("inv"), "1: 6 WHEAT_SEEDS");
    }

    @Test
    void cropGrowsAStagePerInterval() {
        plant(0);
        age(0, 1);
        // One interval back plus the 100 ticks of wait 5 move the crop exactly one stage.
        run("wait 5");
        assertEquals("item_display 0 65 0 with 1 PAPER zennevel:crops/tomate_2\ninteraction 0 65 0 0.45x0.36\n", run("entities"));
    }

    @Test
    void growthCatchUpCapDarknessRemovalAndHitboxes() {
        plant(0, 2, 4, 6, 8, 10, 12);
        // Each X tests one case: 0 catches up, 2 is capped, 4 is darkened, 6 loses its farmland, 8
        // its space, 10 its hitbox and 12 its display.
        age(0, 3);
        age(2, 10);
        age(4, 1);
        run("block 4 65 0 AIR 0", "block 6 64 0 DIRT", "block 8 65 0 STONE");
        at(Interaction.class, 10).remove();
        at(ItemDisplay.class, 12).remove();
        String out = run("wait 5"), entities = run("entities");
        // Stage 1 plus 3 gives tomate_4, ten intervals stop at tomate_5, and the dark crop stays
        // at tomate_1.
        has(entities, "tomate_4\ninteraction 0 65 0 0.75x0.67", "tomate_5\ninteraction 2 65 0 0.9x0.84", "4 65 0 with 1 PAPER zennevel:crops/tomate_1");
        // Crops whose ground or space is gone drop a seed; a lone display gets a new hitbox, and a
        // lone hitbox is removed.
        has(out, "item 6 65 0 with 1 WHEAT_SEEDS", "item 8 65 0 with 1 WHEAT_SEEDS", "spawned interaction 10", "removed interaction 12");
        assertFalse(entities.contains("item_display 6") || entities.contains("item_display 8"));
    }

    @Test
    void rightClickHarvestsRipeCropOnly() {
        plant(0, 2);
        age(0, -1);
        // An unripe crop only cancels the click, and nothing drops.
        assertEquals("PlayerInteractEntityEvent interaction 2 65 0 0.35x0.24: cancelled\n", run("interact 2 65 0"));
        has(run("interact 0 65 0"), "item 0 65 0 with 4 PAPER \"Tomate\"", "item 0 65 0 with 3 WHEAT_SEEDS", "removed item_display 0");
    }

    @Test
    void harvestGivesAtLeastOneProduceAndNoSeedsAtZero() throws Exception {
        Files.writeString(dir.resolve("plugins/ZenneVel/config.yml"), "harvest-produce: 0\nharvest-seeds: 0\n");
        // Reloads on the same folder so the plug-in reads the zeros.
        start();
        plant(0);
        age(0, -1);
        String out = run("interact 0 65 0");
        // Produce is raised to one, while zero seeds drop none.
        assertTrue(out.contains("with 1 PAPER \"Tomate\"") && !out.contains("WHEAT_SEEDS"), out);
    }

    @Test
    void hittingCropHarvestsOrUprootsIt() {
        plant(0, 2, 4);
        age(0, -1);
        has(run("attack 0 65 0", "attack 2 65 0"), "with 4 PAPER \"Tomate\"", "item 2 65 0 with 1 WHEAT_SEEDS", "removed item_display 2");
        // A hit from a non-player entity is not cancelled and does not remove the crop.
        assertFalse(cancelled(new EntityDamageByEntityEvent(at(ItemDisplay.class, 4), at(Interaction.class, 4))));
        assertTrue(at(ItemDisplay.class, 4).isValid());
    }

    @Test
    void cropDisplayTakesNoDamage() {
        plant(0);
        has(run("damage 0 65 0"), "item_display 0 65 0 with 1 PAPER zennevel:crops/tomate_1: cancelled");
        // A bare display without crop data still takes damage.
        server.world.spawn(new Location(server.world, 2.5, 65.5, 0.5), ItemDisplay.class, display -> {});
        has(run("damage 2 65 0"), "item_display 2 65 0: not cancelled");
    }

    @Test
    void noBlockCanBePlacedIntoCrop() {
        plant(0);
        has(run("place 0 65 0 STONE", "place 2 65 0 STONE"), "0 65 0 AIR light 15: cancelled", "2 65 0 AIR light 15: not");
        assertEquals(Material.AIR, server.world.getBlockAt(0, 65, 0).getType());
    }

    @Test
    void breakingFarmlandDropsSeedAndRemovesCrop() {
        plant(0);
        run("break 0 64 0");
        // Both crop entities are gone and one tomato seed remains.
        assertEquals("item 0 65 0 with 1 WHEAT_SEEDS \"Tomatensamen\" zennevel:seeds/tomate\n", run("entities"));
    }

    @Test
    void doenerIsCraftedFromCustomProduceOnly() {
        run("/doeneritems");
        // Cells are slots, materials or '-', row by row; vanilla PAPER where slot 0 goes matches
        // no recipe.
        assertEquals("no recipe matches\n", run("craft 4 BREAD PAPER 2 COOKED_CHICKEN 8 - BREAD 6"));
        // The result merges into slot 10, which already held one.
        has(run("craft 4 BREAD 0 2 COOKED_CHICKEN 8 - BREAD 6", "inv"), "crafted 1 COOKED_CHICKEN \"Hähnchen-Döner\"", "10: 2 COOKED_CHICKEN");
    }
}
