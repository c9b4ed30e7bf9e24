// Stand-in for a Paper server: loads the plug-ins in plugins/, holds one world and one player, and
// carries out what the player and the console do, typed as lines.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.function.Consumer;

import net.kyori.adventure.text.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File dir;
    private final StringBuilder out = new StringBuilder();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final CommandSender console = message -> print("[Konsole] " + message);
    public final GameWorld world = new GameWorld();
    public final GamePlayer player = new GamePlayer();
    private long ticks;

    public StandInServer(File dir) {
        this.dir = dir;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]));
        File[] jars = new File(args[0], "plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            System.out.print(server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader())));
        }
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine();
            if (line.isBlank()) continue;
            System.out.print("> " + line.trim() + "\n" + server.run(line));
            if (line.trim().equals("stop")) return;
        }
        System.out.print(server.run("stop"));
    }

    /** Loads the plug-in described by the plugin.yml that the loader holds, enables it and returns what it printed. */
    @SuppressWarnings("unchecked")
    public String load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(dir, "plugins/" + name));
        // The filter prints each record here instead of on the console handler.
        plugin.getLogger().setFilter(record -> {
            print("[" + name + "] " + record.getMessage());
            return false;
        });
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, info) -> {
            commands.put(command, plugin);
            usages.put(command, String.valueOf(info.get("usage")));
        });
        plugins.add(plugin);
        plugin.onEnable();
        return take();
    }

    /** Carries out one typed line and returns what it printed. */
    public String run(String line) {
        try {
            execute(line.trim().split("\\s+"));
        } catch (Exception e) {
            print("error: " + e);
        }
        return take();
    }

    private void execute(String[] words) throws Exception {
        GameBlock block = String.join(" ", words).matches("\\S+( -?\\d+){3}.*") ? block(words) : null;
        switch (words[0]) {
            case "console" -> command(console, Arrays.copyOfRange(words, 1, words.length));
            case "block" -> {
                block.type = Material.valueOf(words[4]);
                if (words.length > 5) block.light = Byte.parseByte(words[5]);
                print("block " + block);
            }
            case "gamemode" -> {
                player.mode = GameMode.valueOf(words[1].toUpperCase(Locale.ROOT));
                print("game mode " + player.mode);
            }
            case "hold" -> {
                player.held = Integer.parseInt(words[1]);
                print("holding " + player.slots[player.held]);
            }
            case "use" -> {
                ItemStack held = player.slots[player.held];
                outcome(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held == null || held.isEmpty() ? null : held, block,
                        EquipmentSlot.HAND), block);
            }
            case "interact" -> outcome(new PlayerInteractEntityEvent(hitbox(block), EquipmentSlot.HAND), hitbox(block));
            case "attack" -> outcome(new EntityDamageByEntityEvent(player, hitbox(block)), hitbox(block));
            case "damage" -> {
                for (GameEntity entity : List.copyOf(world.entities)) {
                    if (entity.location.getBlock() == block) outcome(new EntityDamageEvent(entity), entity);
                }
            }
            case "place" -> {
                // Handlers see the block still as AIR; Paper fires this after the block is set and
                // reverts it on cancel.
                if (!outcome(new BlockPlaceEvent(block), block)) block.type = Material.valueOf(words[4]);
            }
            case "break" -> {
                // Turns to AIR with no drops, unlike Paper.
                if (!outcome(new BlockBreakEvent(block), block)) block.type = Material.AIR;
            }
            case "craft" -> craft(Arrays.copyOfRange(words, 1, 10));
            // Time passes only during wait lines, at 20 ticks per second; Paper's server ticks on
            // its own.
            case "wait" -> {
                for (long left = Math.round(Double.parseDouble(words[1]) * 20); left > 0; left--) {
                    Thread.sleep(50);
                    tick();
                }
                print("waited " + words[1] + " s");
            }
            case "inv" -> {
                for (int slot = 0; slot < player.slots.length; slot++) {
                    ItemStack item = player.slots[slot];
                    if (item != null && !item.isEmpty()) print(slot + ": " + item);
                }
            }
            case "entities" -> world.entities.forEach(entity -> print(entity.toString()));
            case "stop" -> {
                plugins.forEach(JavaPlugin::onDisable);
                tasks.clear();
                print("stopped");
            }
            default -> {
                if (!words[0].startsWith("/")) throw new IllegalArgumentException("unknown line");
                words[0] = words[0].substring(1);
                command(player, words);
            }
        }
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].toLowerCase(Locale.ROOT);
        JavaPlugin plugin = commands.get(label);
        if (plugin == null) {
            sender.sendMessage("Unknown command: " + label);
        } else if (!plugin.onCommand(sender, new Command(label) {}, label, Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(usages.get(label).replace("<command>", label));
        }
    }

    private boolean outcome(Event event, Object target) {
        callEvent(event);
        print(event.getClass().getSimpleName() + " " + target + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
        return event.isCancelled();
    }

    private GameBlock block(String[] words) {
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private Hitbox hitbox(GameBlock block) {
        return world.entities.stream().filter(entity -> entity instanceof Hitbox && entity.location.getBlock() == block)
                .map(Hitbox.class::cast).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no hitbox in block " + block));
    }

    /** Each cell is an inventory slot, a material for a plain vanilla item, or "-". */
    private void craft(String[] cells) {
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            grid[i] = cells[i].equals("-") ? null
                    : cells[i].matches("\\d+") ? player.slots[Integer.parseInt(cells[i])]
                    : new ItemStack(Material.valueOf(cells[i]));
            if (grid[i] != null && grid[i].isEmpty()) grid[i] = null;
        }
        for (Recipe recipe : recipes) {
            if (recipe instanceof ShapedRecipe shaped && matches(shaped, grid)) {
                for (ItemStack item : grid) {
                    if (item != null) item.setAmount(item.getAmount() - 1);
                }
                ItemStack result = recipe.getResult();
                player.getInventory().addItem(result);
                print("crafted " + result);
                return;
            }
        }
        print("no recipe matches");
    }

    /** The shape is read from the grid's top left corner. */
    private static boolean matches(ShapedRecipe recipe, ItemStack[] grid) {
        // Paper also matches the shape shifted within the grid or mirrored.
        String[] shape = recipe.getShape();
        for (int i = 0; i < 9; i++) {
            int row = i / 3, column = i % 3;
            char key = row < shape.length && column < shape[row].length() ? shape[row].charAt(column) : ' ';
            RecipeChoice choice = recipe.getChoiceMap().get(key);
            if (choice == null ? grid[i] != null : !choice.test(grid[i])) return false;
        }
        return true;
    }

    private void print(String line) { out.append(line).append('\n'); }

    private String take() {
        String printed = out.toString();
        out.setLength(0);
        return printed;
    }

    public PluginManager getPluginManager() { return this; }

    public BukkitScheduler getScheduler() { return this; }

    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    public List<World> getWorlds() { return List.of(world); }

    public Entity getEntity(UUID id) {
        return world.entities.stream().filter(entity -> entity.id.equals(id)).findFirst().orElse(null);
    }

    private record Registration(Listener listener, Method method, EventHandler info) {}

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Registration(listener, method, info));
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration handler : handlers) {
                if (handler.info.priority() != priority || !handler.method.getParameterTypes()[0].isInstance(event)) continue;
                if (handler.info.ignoreCancelled() && event.isCancelled()) continue;
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    print("Could not pass event: " + e.getCause());
                }
            }
        }
    }

    private record Task(Runnable runnable, long start, long period) implements BukkitTask {}

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, ticks + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    private void tick() {
        ticks++;
        for (Task task : List.copyOf(tasks)) {
            if (ticks < task.start || (ticks - task.start) % task.period != 0) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                print("Task failed: " + e);
            }
        }
    }

    public final class GameWorld implements World {
        private final Map<List<Integer>, GameBlock> blocks = new HashMap<>();
        private final List<GameEntity> entities = new ArrayList<>();

        public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
            // Only these three kinds can be spawned; any other class leaves null and fails, where
            // Paper spawns them all.
            GameEntity entity = clazz == ItemDisplay.class ? new Display() : clazz == Interaction.class ? new Hitbox()
                    : clazz == Item.class ? new Drop() : null;
            entity.location = location.clone();
            function.accept(clazz.cast(entity));
            entities.add(entity);
            print("spawned " + entity);
            return clazz.cast(entity);
        }

        public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
            return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
        }

        public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
            // Compares entity positions only; Bukkit tests whether entity bounding boxes overlap
            // the box around the location.
            return entities.stream().filter(entity -> Math.abs(entity.location.getX() - at.getX()) <= x
                    && Math.abs(entity.location.getY() - at.getY()) <= y
                    && Math.abs(entity.location.getZ() - at.getZ()) <= z).map(Entity.class::cast).toList();
        }

        public Item dropItemNaturally(Location location, ItemStack item) {
            // Drops exactly at the location; Paper adds a small random offset.
            return spawn(location, Item.class, drop -> ((Drop) drop).item = item.clone());
        }

        public GameBlock getBlockAt(int x, int y, int z) {
            return blocks.computeIfAbsent(List.of(x, y, z), key -> new GameBlock(x, y, z));
        }
    }

    public final class GameBlock implements Block {
        private final int x, y, z;
        private Material type = Material.AIR;
        /**
         * Light stays 15 unless a block line sets it; Paper computes light from the world.
         */
        private byte light = 15;

        private GameBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Material getType() { return type; }

        public GameBlock getRelative(BlockFace face) { return world.getBlockAt(x, face == BlockFace.UP ? y + 1 : y - 1, z); }

        public Location getLocation() { return new Location(world, x, y, z); }

        public byte getLightLevel() { return light; }

        public World getWorld() { return world; }

        public String toString() { return x + " " + y + " " + z + " " + type + " light " + light; }
    }

    /** An entity prints as its kind, its block and what it shows or holds. */
    public abstract class GameEntity implements Entity {
        private final UUID id = UUID.randomUUID();
        private final DataStore data = new DataStore();
        private final String kind;
        private Location location = new Location(world, 0.5, 100, 0.5);
        ItemStack item;

        private GameEntity(String kind) { this.kind = kind; }

        public UUID getUniqueId() { return id; }

        public Location getLocation() { return location.clone(); }

        public World getWorld() { return world; }

        public boolean isValid() { return world.entities.contains(this); }

        public DataStore getPersistentDataContainer() { return data; }

        public void remove() {
            if (world.entities.remove(this)) print("removed " + this);
        }

        public String toString() {
            GameBlock block = (GameBlock) location.getBlock();
            return kind + " " + block.x + " " + block.y + " " + block.z + (item == null ? "" : " with " + item);
        }
    }

    public final class Display extends GameEntity implements ItemDisplay {
        private Display() { super("item_display"); }

        public void setItemStack(ItemStack item) { this.item = item.clone(); }

        /**
         * Ignored here; Paper stores the transform.
         */
        public void setItemDisplayTransform(ItemDisplayTransform transform) {}
    }

    public final class Hitbox extends GameEntity implements Interaction {
        /**
         * Size starts at 0 by 0, while Paper's interaction defaults to 1 by 1.
         */
        private float width, height;

        private Hitbox() { super("interaction"); }

        /**
         * Ignored here; Paper stores this flag.
         */
        public void setResponsive(boolean responsive) {}

        public void setInteractionWidth(float width) { this.width = width; }

        public void setInteractionHeight(float height) { this.height = height; }

        public String toString() { return super.toString() + " " + width + "x" + height; }
    }

    public final class Drop extends GameEntity implements Item {
        private Drop() { super("item"); }
    }

    public final class GamePlayer extends GameEntity implements Player {
        public final ItemStack[] slots = new ItemStack[36];
        private GameMode mode = GameMode.SURVIVAL;
        private int held;

        private GamePlayer() { super("player"); }

        public GameMode getGameMode() { return mode; }

        public void sendMessage(String message) { print("[Spieler] " + message); }

        /**
         * Only plain text components work; others throw ClassCastException, unlike Paper.
         */
        public void sendMessage(Component message) { sendMessage(((TextComponent) message).content()); }

        public PlayerInventory getInventory() {
            return items -> {
                HashMap<Integer, ItemStack> left = new HashMap<>();
                for (int i = 0; i < items.length; i++) {
                    int similar = -1, free = -1;
                    // Stacks merge without a size cap and land in the lowest matching or free
                    // slot; Bukkit stops at the maximum stack size.
                    for (int slot = slots.length - 1; slot >= 0; slot--) {
                        if (slots[slot] == null || slots[slot].isEmpty()) free = slot;
                        else if (slots[slot].isSimilar(items[i])) similar = slot;
                    }
                    if (similar >= 0) slots[similar].setAmount(slots[similar].getAmount() + items[i].getAmount());
                    else if (free >= 0) slots[free] = items[i].clone();
                    else left.put(i, items[i]);
                }
                return left;
            };
        }
    }
}
