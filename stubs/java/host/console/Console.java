// Host example's console (the part a player at the keyboard plays), not game code: "/command" lines go through the command dispatcher as the player; plain verbs do what a player does by hand.
package host.console;

import host.Host;
import host.server.HostServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Console {
    /** One console verb: gets the words after its name and returns what it did (printed by the console). */
    @FunctionalInterface
    public interface Verb {
        String run(HostServer host, String[] args) throws Exception;
    }

    private record Entry(String usage, Verb verb) {
    }

    private final HostServer host;
    private final Map<String, Entry> verbs = new LinkedHashMap<>();
    private boolean quit;

    public Console(HostServer host) {
        this.host = host;
        register("give", "give <item> [count]", Console::give);
        register("tick", "tick <n>", (h, a) -> {
            int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
            h.tick(n);
            return "ran " + n + " tick(s), server tick " + h.server.getTickCount();
        });
        register("summon", "summon <entity_type> [x y z]", Console::summon);
        register("goto", "goto <dimension> <x> <y> <z>", Console::teleport);
        register("inv", "inv", Console::inventory);
        register("health", "health", (h, a) -> {
            ServerPlayer p = h.player();
            return "health " + fmt(p.getHealth()) + "/" + fmt(p.getMaxHealth()) + (p.isDeadOrDying() ? " (dead: use respawn)" : "");
        });
        register("respawn", "respawn", (h, a) -> {
            ServerPlayer p = h.server.getPlayerList().respawn(h.player());
            return "respawned at " + pos(p.position()) + " in " + p.level().dimension().location();
        });
        register("entities", "entities [radius]", Console::entities);
        register("column", "column [x z]", Console::column);
        register("reload", "reload [datapack_dir]", (h, a) -> {
            if (a.length > 0) h.server.getResourceManager().addPack(Path.of(a[0]));
            Host.reloadTags(h.server.registryAccess());
            return "data reloaded" + (a.length > 0 ? " with pack " + a[0] : "") + ", TagsUpdatedEvent posted";
        });
        register("help", "help", (h, a) -> {
            StringBuilder sb = new StringBuilder("/<command> runs a command as the player; verbs:");
            verbs.values().forEach(e -> sb.append("\n  ").append(e.usage));
            return sb.toString();
        });
        register("quit", "quit", (h, a) -> {
            quit = true;
            return "bye";
        });
    }

    /** Adds (or replaces) a verb; later issues add theirs here. */
    public void register(String name, String usage, Verb verb) {
        verbs.put(name, new Entry(usage, verb));
    }

    /** Reads lines until quit or end of input. */
    public void loop(BufferedReader in) throws IOException {
        System.out.println("console ready; type help");
        String line;
        while (!quit && (line = in.readLine()) != null) run(line);
    }

    /** Runs one console line, prints and returns what it did. */
    public String run(String line) {
        String text = line.trim();
        if (text.isEmpty()) return "";
        String out;
        try {
            out = text.startsWith("/") ? command(text) : verb(text);
        } catch (Exception e) {
            out = "error: " + e;
        }
        System.out.println(out);
        return out;
    }

    private String command(String line) {
        int result = host.server.getCommands().performCommand(host.player().createCommandSourceStack(), line);
        return line + " -> " + result;
    }

    private String verb(String line) throws Exception {
        String[] words = line.split("\\s+");
        Entry entry = verbs.get(words[0].toLowerCase(Locale.ROOT));
        if (entry == null) return "unknown verb '" + words[0] + "' (help lists them)";
        try {
            return entry.verb.run(host, Arrays.copyOfRange(words, 1, words.length));
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return "usage: " + entry.usage;
        }
    }

    private static String give(HostServer h, String[] a) {
        ResourceLocation id = ResourceLocation.tryParse(a[0]);
        Item item = id != null && BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
        if (item == null) return "unknown item " + a[0];
        int count = a.length > 1 ? Integer.parseInt(a[1]) : 1;
        ItemStack stack = new ItemStack(item).copyWithCount(count);
        h.player().getInventory().add(stack);
        return "gave " + (count - stack.getCount()) + " x " + id + (stack.isEmpty() ? "" : " (" + stack.getCount() + " did not fit)");
    }

    private static String summon(HostServer h, String[] a) {
        ResourceLocation id = ResourceLocation.tryParse(a[0]);
        EntityType<?> type = id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
        if (type == null) return "unknown entity type " + a[0];
        ServerPlayer p = h.player();
        ServerLevel level = p.serverLevel();
        Entity entity = type.create(level);
        if (entity == null) return "entity type " + id + " cannot be summoned";
        Vec3 at = a.length >= 4 ? new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])) : p.position();
        entity.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        if (!level.addFreshEntity(entity)) return "could not add " + id;
        return "summoned " + id + " #" + entity.getId() + " at " + pos(at);
    }

    private static String teleport(HostServer h, String[] a) {
        ResourceLocation id = ResourceLocation.tryParse(a[0]);
        ServerLevel level = id == null ? null : h.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) return "no dimension " + a[0] + " (have " + h.server.levelKeys().stream().map(k -> k.location().toString()).toList() + ")";
        ServerPlayer p = h.player();
        p.teleportTo(level, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), p.getYRot(), p.getXRot());
        return "now in " + id + " at " + pos(p.position());
    }

    private static String inventory(HostServer h, String[] a) {
        Inventory inv = h.player().getInventory();
        StringBuilder sb = new StringBuilder("inventory:");
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) sb.append("\n  slot ").append(i).append(": ").append(stack.getCount()).append(" x ").append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        return sb.length() == "inventory:".length() ? "inventory: empty" : sb.toString();
    }

    private static String entities(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        double r = a.length > 0 ? Double.parseDouble(a[0]) : 32.0;
        List<Entity> found = new ArrayList<>(p.level().getEntities(null, p.getBoundingBox().inflate(r), e -> true));
        found.sort(Comparator.comparingDouble(p::distanceToSqr));
        StringBuilder sb = new StringBuilder(found.size() + " entities within " + fmt(r) + ":");
        for (Entity e : found) {
            sb.append("\n  #").append(e.getId()).append(' ').append(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())).append(" at ").append(pos(e.position()));
            if (e instanceof LivingEntity living) sb.append(" health ").append(fmt(living.getHealth())).append('/').append(fmt(living.getMaxHealth()));
            if (e == p) sb.append(" (you)");
        }
        return sb.toString();
    }

    /** The block column from top to bottom, runs of one state on one line, air above the top block left out. */
    private static String column(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        Level level = p.level();
        int x = a.length >= 2 ? Integer.parseInt(a[0]) : p.blockPosition().getX();
        int z = a.length >= 2 ? Integer.parseInt(a[1]) : p.blockPosition().getZ();
        StringBuilder sb = new StringBuilder("column " + x + " " + z + " in " + level.dimension().location() + ":");
        int top = level.getMaxBuildHeight() - 1;
        while (top >= level.getMinBuildHeight() && level.getBlockState(new BlockPos(x, top, z)).isAir()) top--;
        for (int y = top; y >= level.getMinBuildHeight(); ) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            int end = y;
            while (end - 1 >= level.getMinBuildHeight() && level.getBlockState(new BlockPos(x, end - 1, z)) == state) end--;
            sb.append("\n  y ").append(end == y ? String.valueOf(y) : end + ".." + y).append(": ").append(state);
            y = end - 1;
        }
        return top < level.getMinBuildHeight() ? sb + " all air" : sb.toString();
    }

    private static String pos(Vec3 v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }
}
