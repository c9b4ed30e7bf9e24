/*
 * Adds custom crops to a Bukkit/Paper server: custom seeds right-clicked onto farmland spawn an
 * ItemDisplay, which shows the plant and stores its type, stage and last growth time, plus an
 * Interaction entity that serves as its clickable hitbox. The two entities point to each other
 * through UUID strings in their persistent data containers. A repeating task every 100 ticks grows
 * each crop by elapsed time, removes crops whose farmland or air space is gone, resizes hitboxes
 * and deletes hitboxes whose display no longer exists. Right-clicking or hitting a stage-5 hitbox
 * harvests it, and hitting an unripe crop returns one seed. onEnable builds the keys, then the
 * items, then the recipe, and each step depends on the one before.
 */
package de.zennevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class ZenneVel extends JavaPlugin implements Listener {

    /**
     * Final growth stage: applyHitbox clamps to it, tickCrops caps newStage at it, and the two
     * click handlers harvest only at or above it.
     */
    private static final int MAX_STAGE = 5;

    // Hitbox-Größe (Breite/Höhe) je Wachstumsstufe – wächst mit der Pflanze.
    private static final float[] HITBOX_WIDTH = {0.0f, 0.35f, 0.45f, 0.6f, 0.75f, 0.9f};
    /**
     * Both arrays are indexed by stage. applyHitbox clamps the index to 1..MAX_STAGE, so each
     * array needs MAX_STAGE + 1 entries and entry 0 is never read.
     */
    private static final float[] HITBOX_HEIGHT = {0.0f, 0.24f, 0.36f, 0.5f, 0.67f, 0.84f};

    /**
     * Stored on every item from createCustomItem and read back by getItemId to tell the custom
     * seeds apart from plain wheat seeds.
     */
    private NamespacedKey itemIdKey;        // ItemStack: welches Custom-Item
    private NamespacedKey cropTypeKey;      // Display/Interaction: welche Sorte
    private NamespacedKey cropStageKey;     // Display: Wachstumsstufe 1..5
    private NamespacedKey lastGrowthKey;    // Display: Zeitstempel letzter Wachstumsschritt
    /**
     * isCropInteraction treats an Interaction as a crop hitbox only when it carries this key.
     */
    private NamespacedKey displayUuidKey;   // Interaction: UUID des zugehoerigen Displays
    private NamespacedKey interactionUuidKey; // Display: UUID der zugehoerigen Interaction

    /**
     * Both maps are keyed by crop type name. The keys of seeds also define which types
     * cropTypeFromSeed accepts.
     */
    private final Map<String, ItemStack> produce = new HashMap<>();
    private final Map<String, ItemStack> seeds = new HashMap<>();
    private ItemStack haehnchenDoener;

    @Override
    public void onEnable() {
        // Every config value read later also has a default in code, so a missing key still works.
        saveDefaultConfig();
        // The keys must exist before createItems runs, because createCustomItem writes itemIdKey
        // into each item.
        itemIdKey = new NamespacedKey(this, "item_id");
        cropTypeKey = new NamespacedKey(this, "crop_type");
        cropStageKey = new NamespacedKey(this, "crop_stage");
        lastGrowthKey = new NamespacedKey(this, "last_growth");
        displayUuidKey = new NamespacedKey(this, "display_uuid");
        interactionUuidKey = new NamespacedKey(this, "interaction_uuid");

        // createItems must run before registerRecipes, which reads haehnchenDoener and the produce
        // entries.
        createItems();
        registerRecipes();

        getServer().getPluginManager().registerEvents(this, this);

        // Wachstum prüfen: alle 5 Sekunden (100 Ticks)
        getServer().getScheduler().runTaskTimer(this, this::tickCrops, 100L, 100L);

        getLogger().info("ZenneVel mit Custom-Crops wurde gestartet!");
    }

    // === Items ===

    private void createItems() {
        produce.put("tomate", createCustomItem(Material.PAPER, "tomate", "Tomate", "ingredients/tomate"));
        produce.put("gurke", createCustomItem(Material.PAPER, "gurke", "Gurke", "ingredients/gurke"));
        produce.put("salat", createCustomItem(Material.PAPER, "salat", "Salat", "ingredients/salat"));
        produce.put("zwiebel", createCustomItem(Material.PAPER, "zwiebel", "Zwiebel", "ingredients/zwiebel"));
        produce.put("rotkraut", createCustomItem(Material.PAPER, "rotkraut", "Rotkraut", "ingredients/rotkraut"));

        // Seed ids end in "_samen". cropTypeFromSeed strips that suffix to get the map key, so
        // "gurke_samen" becomes "gurke".
        seeds.put("tomate", createCustomItem(Material.WHEAT_SEEDS, "tomate_samen", "Tomatensamen", "seeds/tomate"));
        seeds.put("gurke", createCustomItem(Material.WHEAT_SEEDS, "gurke_samen", "Gurkensamen", "seeds/gurke"));
        seeds.put("salat", createCustomItem(Material.WHEAT_SEEDS, "salat_samen", "Salatsamen", "seeds/salat"));
        seeds.put("zwiebel", createCustomItem(Material.WHEAT_SEEDS, "zwiebel_samen", "Zwiebelsamen", "seeds/zwiebel"));
        seeds.put("rotkraut", createCustomItem(Material.WHEAT_SEEDS, "rotkraut_samen", "Rotkrautsamen", "seeds/rotkraut"));

        haehnchenDoener = createCustomItem(Material.COOKED_CHICKEN, "haehnchen_doener", "Hähnchen-Döner", "food/haehnchen_doener");
    }

    /**
     * Builds a named item whose model is looked up in this plugin's namespace, for example
     * "food/haehnchen_doener", and tags it with the id that getItemId returns.
     */
    private ItemStack createCustomItem(Material base, String id, String name, String modelFolderAndName) {
        ItemStack item = new ItemStack(base);
        item.editMeta(meta -> {
            meta.displayName(Component.text(name));
            meta.setItemModel(new NamespacedKey(this, modelFolderAndName));
            meta.getPersistentDataContainer().set(itemIdKey, PersistentDataType.STRING, id);
        });
        return item;
    }

    private void registerRecipes() {
        NamespacedKey key = new NamespacedKey(this, "haehnchen_doener");
        // The result is a clone, so the recipe does not share its ItemStack instance with the
        // field handed out by the command.
        ShapedRecipe recipe = new ShapedRecipe(key, haehnchenDoener.clone());
        // A space marks an empty slot. The exactChoice ingredients must match the custom items
        // including their metadata, so plain paper will not fit, while bread and cooked chicken
        // accept any stack of that material.
        recipe.shape("SBT", "GHR", " BZ");
        recipe.setIngredient('S', RecipeChoice.exactChoice(produce.get("salat")));
        recipe.setIngredient('B', Material.BREAD);
        recipe.setIngredient('T', RecipeChoice.exactChoice(produce.get("tomate")));
        recipe.setIngredient('G', RecipeChoice.exactChoice(produce.get("gurke")));
        recipe.setIngredient('H', Material.COOKED_CHICKEN);
        recipe.setIngredient('R', RecipeChoice.exactChoice(produce.get("rotkraut")));
        recipe.setIngredient('Z', RecipeChoice.exactChoice(produce.get("zwiebel")));
        Bukkit.addRecipe(recipe);
    }

    // === Custom-Crops pflanzen ===

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlant(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once per hand; either hand may plant, and the crop check below
        // keeps it to one crop per block.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block clicked = event.getClickedBlock();
        // Only a right click on farmland can plant. Other blocks leave the event untouched.
        if (clicked == null || clicked.getType() != Material.FARMLAND) return;

        ItemStack held = event.getItem();
        String cropType = cropTypeFromSeed(held);
        if (cropType == null) return; // kein Custom-Samen -> normales Vanilla-Verhalten

        Block cropBlock = clicked.getRelative(BlockFace.UP);
        // Cancelling even when the spot is blocked keeps the wheat-seed base item from doing its
        // vanilla action.
        if (!cropBlock.getType().isAir()) {
            event.setCancelled(true);
            return;
        }
        // Blocks a second crop on the same block, which can also come from the event firing once
        // for each hand.
        if (findCropDisplayAt(cropBlock) != null) {
            event.setCancelled(true);
            return;
        }

        event.setCancelled(true); // keine Vanilla-Weizenpflanze setzen
        // New crops start at stage 1, and their growth timer starts now.
        spawnCrop(cropBlock.getLocation(), cropType, 1, System.currentTimeMillis());

        // Seeds are used up only outside creative mode. Lowering the amount to zero empties the
        // held stack.
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE && held != null) {
            held.setAmount(held.getAmount() - 1);
        }
    }

    /**
     * Returns null for any item without an id, with an id that lacks "_samen", or with a stripped
     * type that has no seed entry, so "tomate_samen" gives "tomate" and "kartoffel_samen" gives
     * null.
     */
    private String cropTypeFromSeed(ItemStack item) {
        String id = getItemId(item);
        if (id == null || !id.endsWith("_samen")) return null;
        String type = id.substring(0, id.length() - "_samen".length());
        return seeds.containsKey(type) ? type : null;
    }

    /**
     * The spawn consumers fill in the data containers before the entities enter the world. The
     * display sits at the block centre, while the Interaction sits at the bottom centre because
     * its hitbox grows upward from its position.
     */
    private void spawnCrop(Location cropBlockLocation, String cropType, int stage, long lastGrowth) {
        World world = cropBlockLocation.getWorld();
        if (world == null) return;

        Location displayLocation = cropBlockLocation.clone().add(0.5, 0.5, 0.5);
        ItemDisplay display = world.spawn(displayLocation, ItemDisplay.class, d -> {
            d.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.NONE);
            d.setItemStack(createCropVisual(cropType, stage));
            PersistentDataContainer pdc = d.getPersistentDataContainer();
            pdc.set(cropTypeKey, PersistentDataType.STRING, cropType);
            pdc.set(cropStageKey, PersistentDataType.INTEGER, stage);
            pdc.set(lastGrowthKey, PersistentDataType.LONG, lastGrowth);
        });

        Location interactionLocation = cropBlockLocation.clone().add(0.5, 0.0, 0.5);
        Interaction interaction = world.spawn(interactionLocation, Interaction.class, i -> {
            i.setResponsive(true);
            applyHitbox(i, stage);
            PersistentDataContainer pdc = i.getPersistentDataContainer();
            pdc.set(cropTypeKey, PersistentDataType.STRING, cropType);
            pdc.set(displayUuidKey, PersistentDataType.STRING, display.getUniqueId().toString());
        });

        // The back-link is written only after the Interaction exists, since its UUID is unknown
        // before the spawn.
        display.getPersistentDataContainer().set(interactionUuidKey, PersistentDataType.STRING, interaction.getUniqueId().toString());
    }

    /** Baut das Anzeige-Item (Item-Model "crops/<sorte>_<stufe>") fuer eine Pflanzensorte und Stufe. */
    private ItemStack createCropVisual(String cropType, int stage) {
        ItemStack visual = new ItemStack(Material.PAPER);
        visual.editMeta(meta -> {
            // The model key includes the stage, so stage 3 of "tomate" uses "crops/tomate_3".
            meta.setItemModel(new NamespacedKey(this, "crops/" + cropType + "_" + stage));
        });
        return visual;
    }

    // === Wachstum ===

    private void tickCrops() {
        long now = System.currentTimeMillis();
        // The interval is clamped to at least one second and defaults to 60 seconds, which is
        // 60000 ms. The light threshold is kept within the 0..15 light range.
        long intervalMs = Math.max(1, getConfig().getLong("growth-seconds-per-stage", 60)) * 1000L;
        int minimumLight = Math.max(0, Math.min(15, getConfig().getInt("minimum-light-level", 1)));

        for (World world : Bukkit.getWorlds()) {
            // Looks at every ItemDisplay in the loaded worlds. Only those carrying a crop type are
            // treated as crops.
            for (ItemDisplay display : world.getEntitiesByClass(ItemDisplay.class)) {
                PersistentDataContainer pdc = display.getPersistentDataContainer();
                String cropType = pdc.get(cropTypeKey, PersistentDataType.STRING);
                if (cropType == null) continue;

                // A missing stage counts as 1. A missing timestamp counts as now, which makes
                // elapsed zero and waits a full interval.
                int stage = pdc.getOrDefault(cropStageKey, PersistentDataType.INTEGER, 1);
                long lastGrowth = pdc.getOrDefault(lastGrowthKey, PersistentDataType.LONG, now);

                // Feld darunter weg oder Block besetzt -> Pflanze entfernen (Samen zurueck)
                Block cropBlock = display.getLocation().getBlock();
                Block farmland = cropBlock.getRelative(BlockFace.DOWN);
                // A crop dies when the farmland under it is gone or its own block is no longer
                // air, and one seed is dropped.
                if (farmland.getType() != Material.FARMLAND || !cropBlock.getType().isAir()) {
                    dropOneSeedAndRemove(display, cropType);
                    continue;
                }

                // Zu dunkel: kein Wachstum, die Wartezeit beginnt von vorn
                if (cropBlock.getLightLevel() < minimumLight) {
                    // Resetting the timestamp means darkness adds no time toward growth.
                    pdc.set(lastGrowthKey, PersistentDataType.LONG, now);
                    continue;
                }

                // Mature crops do not grow further, but their hitbox is still checked and
                // recreated if missing.
                if (stage >= MAX_STAGE) {
                    ensureInteraction(display, cropType, stage);
                    continue;
                }

                long elapsed = now - lastGrowth;
                if (elapsed < intervalMs) {
                    // Noch nicht so weit -> Hitbox trotzdem konsistent halten
                    ensureInteraction(display, cropType, stage);
                    continue;
                }

                // Worked example: with an interval of 60000 ms and an elapsed time of 150000 ms,
                // steps is 2, so stage 2 goes to 4 and lastGrowth moves ahead by 120000 ms, which
                // keeps the 30000 ms remainder toward the next stage.
                int steps = (int) Math.max(1, elapsed / intervalMs);
                int newStage = Math.min(MAX_STAGE, stage + steps);
                pdc.set(cropStageKey, PersistentDataType.INTEGER, newStage);
                // Fortschritt nicht verlieren, falls mehr als eine Stufe nachgeholt wird
                pdc.set(lastGrowthKey, PersistentDataType.LONG, stage + steps >= MAX_STAGE ? now : lastGrowth + steps * intervalMs);

                display.setItemStack(createCropVisual(cropType, newStage));
                ensureInteraction(display, cropType, newStage);
            }
        }
        // Runs after the growth pass, so any hitboxes that displays lost during this tick are
        // cleaned up right away.
        cleanupOrphanInteractions();
    }

    /** Stellt sicher, dass zum Display eine Interaction-Hitbox passend zur Stufe existiert. */
    private void ensureInteraction(ItemDisplay display, String cropType, int stage) {
        // Reuses the linked hitbox if it still exists and resizes it for the current stage.
        // Otherwise it spawns a new one and overwrites the link.
        PersistentDataContainer pdc = display.getPersistentDataContainer();
        String interactionId = pdc.get(interactionUuidKey, PersistentDataType.STRING);

        if (interactionId != null) {
            try {
                Entity entity = Bukkit.getEntity(UUID.fromString(interactionId));
                if (entity instanceof Interaction existing) {
                    applyHitbox(existing, stage);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
                // kaputte UUID -> neue Interaction erzeugen
            }
        }

        // Using the block location rather than the display position places the new hitbox at the
        // same bottom-centre spot that spawnCrop uses.
        Location cropBlockLocation = display.getLocation().getBlock().getLocation();
        World world = cropBlockLocation.getWorld();
        if (world == null) return;

        Interaction interaction = world.spawn(cropBlockLocation.clone().add(0.5, 0.0, 0.5), Interaction.class, i -> {
            i.setResponsive(true);
            applyHitbox(i, stage);
            PersistentDataContainer ipdc = i.getPersistentDataContainer();
            ipdc.set(cropTypeKey, PersistentDataType.STRING, cropType);
            ipdc.set(displayUuidKey, PersistentDataType.STRING, display.getUniqueId().toString());
        });
        pdc.set(interactionUuidKey, PersistentDataType.STRING, interaction.getUniqueId().toString());
    }

    private void applyHitbox(Interaction interaction, int stage) {
        // Clamps out-of-range stages, so 0 becomes 1 and 7 becomes 5.
        int idx = Math.max(1, Math.min(MAX_STAGE, stage));
        interaction.setInteractionWidth(HITBOX_WIDTH[idx]);
        interaction.setInteractionHeight(HITBOX_HEIGHT[idx]);
    }

    /** Entfernt Interaction-Hitboxen, deren verknuepftes Display nicht mehr existiert. */
    private void cleanupOrphanInteractions() {
        // Only hitboxes tagged with a display UUID are checked. A hitbox is removed when that UUID
        // is malformed or no ItemDisplay is found for it.
        for (World world : Bukkit.getWorlds()) {
            for (Interaction interaction : world.getEntitiesByClass(Interaction.class)) {
                String displayId = interaction.getPersistentDataContainer().get(displayUuidKey, PersistentDataType.STRING);
                if (displayId == null) continue;
                try {
                    Entity display = Bukkit.getEntity(UUID.fromString(displayId));
                    if (!(display instanceof ItemDisplay)) interaction.remove();
                } catch (IllegalArgumentException ex) {
                    interaction.remove();
                }
            }
        }
    }

    // === Ernten / Zerstoeren ===

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCropRightClick(PlayerInteractEntityEvent event) {
        // The event fires once for each hand, so only the main hand is handled to avoid running
        // twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof Interaction interaction)) return;
        if (!isCropInteraction(interaction)) return;

        // Every click on a crop hitbox is cancelled, even when the crop is unripe and nothing else
        // happens.
        event.setCancelled(true);

        ItemDisplay display = getLinkedDisplay(interaction);
        // A hitbox without its display is left over and is removed on contact.
        if (display == null) {
            interaction.remove();
            return;
        }

        int stage = display.getPersistentDataContainer().getOrDefault(cropStageKey, PersistentDataType.INTEGER, 1);
        if (stage >= MAX_STAGE) {
            harvestMatureCrop(display, interaction);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCropAttack(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Interaction interaction)) return;
        if (!isCropInteraction(interaction)) return;
        // Only damage from a player counts. Other damage sources leave the event as it is.
        if (!(event.getDamager() instanceof Player)) return;

        event.setCancelled(true); // kein echter Schaden an der Hitbox-Entity

        ItemDisplay display = getLinkedDisplay(interaction);
        if (display == null) {
            interaction.remove();
            return;
        }

        int stage = display.getPersistentDataContainer().getOrDefault(cropStageKey, PersistentDataType.INTEGER, 1);
        if (stage >= MAX_STAGE) {
            // Hitting a ripe crop harvests it, just like a right click.
            harvestMatureCrop(display, interaction);
        } else {
            // Anpflanzen rueckgaengig machen: Samen zurueck, unreife Pflanze weg
            String cropType = display.getPersistentDataContainer().get(cropTypeKey, PersistentDataType.STRING);
            if (cropType != null) {
                // Drops one seed at the display position, then removeCrop deletes both entities.
                display.getWorld().dropItemNaturally(display.getLocation(), withAmount(seeds.get(cropType), 1));
            }
            removeCrop(display, interaction);
        }
    }

    /** Schaden an der sichtbaren Frucht (Display) wird abgefangen. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCropDisplayDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof ItemDisplay display)) return;
        // Only displays carrying a crop type are protected. Other item displays still take damage
        // normally.
        if (display.getPersistentDataContainer().has(cropTypeKey, PersistentDataType.STRING)) {
            event.setCancelled(true);
        }
    }

    private void harvestMatureCrop(ItemDisplay display, Interaction interaction) {
        String cropType = display.getPersistentDataContainer().get(cropTypeKey, PersistentDataType.STRING);
        if (cropType == null) return;

        // Produce defaults to 4 and is at least 1. Seeds default to 3 and may be set to 0, which
        // skips the seed drop.
        int produceAmount = Math.max(1, getConfig().getInt("harvest-produce", 4));
        int seedAmount = Math.max(0, getConfig().getInt("harvest-seeds", 3));

        Location dropLocation = display.getLocation();
        ItemStack cropItem = produce.get(cropType);
        ItemStack seedItem = seeds.get(cropType);

        if (cropItem != null) {
            display.getWorld().dropItemNaturally(dropLocation, withAmount(cropItem, produceAmount));
        }
        if (seedItem != null && seedAmount > 0) {
            display.getWorld().dropItemNaturally(dropLocation, withAmount(seedItem, seedAmount));
        }

        removeCrop(display, interaction);
    }

    /**
     * Used when the farmland is gone or the crop block is taken. The hitbox is found through the
     * display's stored link.
     */
    private void dropOneSeedAndRemove(ItemDisplay display, String cropType) {
        ItemStack seedItem = seeds.get(cropType);
        if (seedItem != null) {
            display.getWorld().dropItemNaturally(display.getLocation(), withAmount(seedItem, 1));
        }
        Interaction interaction = getLinkedInteraction(display);
        removeCrop(display, interaction);
    }

    /**
     * Either argument may be null or already removed, and each is removed only if it is still
     * valid.
     */
    private void removeCrop(ItemDisplay display, Interaction interaction) {
        if (interaction != null && interaction.isValid()) interaction.remove();
        if (display != null && display.isValid()) display.remove();
    }

    // === Display/Interaction-Verknuepfung ===

    private ItemDisplay getLinkedDisplay(Interaction interaction) {
        // Returns null when the link is missing, not a valid UUID, or points to something that is
        // not an ItemDisplay.
        String id = interaction.getPersistentDataContainer().get(displayUuidKey, PersistentDataType.STRING);
        if (id == null) return null;
        try {
            Entity entity = Bukkit.getEntity(UUID.fromString(id));
            return entity instanceof ItemDisplay dpl ? dpl : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private Interaction getLinkedInteraction(ItemDisplay display) {
        String id = display.getPersistentDataContainer().get(interactionUuidKey, PersistentDataType.STRING);
        if (id == null) return null;
        try {
            Entity entity = Bukkit.getEntity(UUID.fromString(id));
            return entity instanceof Interaction i ? i : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private boolean isCropInteraction(Interaction interaction) {
        // Only crop hitboxes carry the display link, so this tag alone marks a hitbox as belonging
        // to a crop.
        return interaction.getPersistentDataContainer().has(displayUuidKey, PersistentDataType.STRING);
    }

    // === Blockier-Schutz ===

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlaceIntoCrop(BlockPlaceEvent event) {
        // Stops players from placing a block into a crop's space, which the growth task would
        // otherwise punish by killing the crop.
        if (findCropDisplayAt(event.getBlockPlaced()) != null) {
            event.setCancelled(true);
        }
    }

    /** Abgebautes Ackerland fuehrt zum Verlust der Pflanze; ein Samen wird zurueckgegeben. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFarmlandBroken(BlockBreakEvent event) {
        // Runs at MONITOR priority with ignoreCancelled, so it reacts only to breaks that actually
        // went through.
        if (event.getBlock().getType() != Material.FARMLAND) return;
        Block cropBlock = event.getBlock().getRelative(BlockFace.UP);
        ItemDisplay display = findCropDisplayAt(cropBlock);
        if (display == null) return;

        String cropType = display.getPersistentDataContainer().get(cropTypeKey, PersistentDataType.STRING);
        if (cropType != null) dropOneSeedAndRemove(display, cropType);
    }

    /**
     * The search box reaches 0.48 blocks out from the block centre, so it stays inside this block
     * and does not pick up crops on neighbouring blocks.
     */
    private ItemDisplay findCropDisplayAt(Block block) {
        Location center = block.getLocation().add(0.5, 0.5, 0.5);
        for (Entity entity : block.getWorld().getNearbyEntities(center, 0.48, 0.48, 0.48)) {
            if (entity instanceof ItemDisplay display
                    && display.getPersistentDataContainer().has(cropTypeKey, PersistentDataType.STRING)) {
                return display;
            }
        }
        return null;
    }

    // === Helfer ===

    private String getItemId(ItemStack item) {
        // Returns null for a null item, air, or an item with no metadata, so callers can treat any
        // of these as a non-custom item.
        if (item == null || item.getType().isAir()) return null;
        if (!item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(itemIdKey, PersistentDataType.STRING);
    }

    private ItemStack withAmount(ItemStack base, int amount) {
        // Works on a clone so the template stacks in the maps keep their own amount.
        ItemStack copy = base.clone();
        copy.setAmount(amount);
        return copy;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns false for any other command name, so Bukkit treats it as unhandled.
        if (!command.getName().equalsIgnoreCase("doeneritems")) return false;
        if (sender instanceof Player player) {
            // Each crop type gives one produce item and eight seeds, and one finished döner is
            // added after the loop.
            for (String type : new String[]{"tomate", "gurke", "salat", "zwiebel", "rotkraut"}) {
                player.getInventory().addItem(produce.get(type).clone());
                player.getInventory().addItem(withAmount(seeds.get(type), 8));
            }
            player.getInventory().addItem(haehnchenDoener.clone());
            player.sendMessage(Component.text("Döner-Zutaten + je 8 Samen wurden gegeben."));
        } else {
            sender.sendMessage("Dieser Befehl funktioniert nur als Spieler.");
        }
        // Returns true for both players and the console, because the console gets its own message
        // instead of the usage text.
        return true;
    }

    @Override
    public void onDisable() {
        // No crop state has to be saved here, since all of it lives in the entities' persistent
        // data containers.
        getLogger().info("ZenneVel wurde beendet.");
    }
}
