// Host example's console (the part a player at the keyboard plays), not game code: "/command" lines go through the command dispatcher as the player; plain verbs do what a player does by hand.
package host.console;

import com.valtenex.valtenex.core.level.ModLevelManager;
import dev.ftb.mods.ftbquests.quest.reward.XPReward;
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
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Turns console lines into player actions on the host server. Lines starting with "/" go through
 * the server's command dispatcher with the player's command source. Other lines are looked up as
 * case-insensitive verbs in an insertion-ordered map, so help lists them in registration order.
 * While no player is logged in, only login, tick, reload, help and quit run. An index or
 * number-parse error inside a verb prints its usage line, any other exception prints as an error,
 * and the loop ends after quit or end of input. Most verbs act on server objects directly rather
 * than through the packets and menus a game client would use.
 */
public final class Console {
    /** One console verb: gets the words after its name and returns what it did (printed by the console). */
    @FunctionalInterface
    public interface Verb {
        String run(HostServer host, String[] args) throws Exception;
    }

    private record Entry(String usage, Verb verb) {
    }

    /** Verbs that work while the player is logged out. */
    private static final Set<String> OFFLINE_VERBS = Set.of("login", "tick", "reload", "help", "quit");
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
        register("tooltip", "tooltip [slot]  (default: the selected slot)", Console::tooltip);
        register("xp", "xp <n> [levels]  (plain XP points or levels, as /xp add)", (h, a) -> xp(h, a, false));
        register("reward", "reward <n> [levels]  (claims an FTB Quests XP reward; start with -Dhost.mods=ftbquests)", (h, a) -> xp(h, a, true));
        register("health", "health", (h, a) -> {
            ServerPlayer p = h.player();
            return "health " + fmt(p.getHealth()) + "/" + fmt(p.getMaxHealth()) + (p.isDeadOrDying() ? " (dead: use respawn)" : "");
        });
        register("respawn", "respawn", (h, a) -> {
            ServerPlayer p = h.server.getPlayerList().respawn(h.player());
            return "respawned at " + pos(p.position()) + " in " + p.level().dimension().location();
        });
        register("hurt", "hurt <amount> [attacker_entity_id]", Console::hurt);
        register("packets", "packets", (h, a) -> "sent to " + h.player().getGameProfile().getName() + ": " + h.player().connection.sentCounts());
        register("craft", "craft <item|empty> ... (up to 9, a 3x3 grid row by row, from the inventory)", Console::craft);
        register("equip", "equip <mainhand|offhand|head|chest|legs|feet> <item|empty>", Console::equip);
        register("look", "look <x> <y> <z>", Console::look);
        register("use", "use [x y z [face]]", Console::use);
        register("furnace", "furnace <x> <y> <z> [take]", Console::furnace);
        register("logout", "logout", (h, a) -> {
            h.server.getPlayerList().remove(h.player());
            return "logged out";
        });
        register("login", "login", (h, a) -> {
            ServerPlayer p = h.login();
            return p == null ? "already logged in" : "logged in at " + pos(p.position()) + " in " + p.level().dimension().location();
        });
        register("entities", "entities [radius]", Console::entities);
        register("column", "column [x z]", Console::column);
        register("reload", "reload [datapack_dir]", (h, a) -> {
            if (a.length > 0) h.server.getResourceManager().addPack(Path.of(a[0]));
            h.server.reloadResources();
            return "data reloaded" + (a.length > 0 ? " with pack " + a[0] : "") + ": reload listeners, " + h.server.getRecipeManager().getRecipes().size() + " recipes, tags";
        });
        register("suggest", "suggest /<partial command> (what tab completion offers for the last word)", (h, a) -> {
            String typed = String.join(" ", a);
            return "suggestions: " + h.server.getCommands().getDispatcher()
                    .getCompletionSuggestions(typed.startsWith("/") ? typed.substring(1) : typed, h.player().createCommandSourceStack()).join().getList();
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
        if (host.player() == null && !OFFLINE_VERBS.contains(text.split("\\s+")[0].toLowerCase(Locale.ROOT))) {
            out = "logged out (login first)";
        } else {
            try {
                out = text.startsWith("/") ? command(text) : verb(text);
            } catch (Exception e) {
                out = "error: " + e;
            }
        }
        System.out.println(out);
        return out;
    }

    private String command(String line) {
        // The number printed after the arrow is the dispatcher's result value for the command.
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
        // `add` takes what fits out of the stack, so the count minus what remains is the amount
        // actually given.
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

    /** Hurts the player by the amount: as a mob attack from the given entity, or generic damage. */
    private static String hurt(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        float amount = Float.parseFloat(a[0]);
        Entity attacker = a.length > 1 ? p.serverLevel().getEntity(Integer.parseInt(a[1])) : null;
        if (a.length > 1 && !(attacker instanceof LivingEntity)) return "no living entity #" + a[1];
        float before = p.getHealth();
        boolean hurt = p.hurt(attacker instanceof LivingEntity living ? p.damageSources().mobAttack(living) : p.damageSources().generic(), amount);
        return "hurt " + fmt(amount) + (attacker != null ? " by #" + attacker.getId() : "") + (hurt ? "" : " (absorbed or refused)")
                + ": health " + fmt(before) + " -> " + fmt(p.getHealth());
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
            if (!stack.isEmpty()) sb.append("\n  slot ").append(i).append(": ").append(stack.getCount()).append(" x ").append(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                    .append(" \"").append(stack.getHoverName().getString()).append('"');
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // The main hand is the selected inventory slot, which the loop above already listed.
            ItemStack stack = slot == EquipmentSlot.MAINHAND ? ItemStack.EMPTY : h.player().getItemBySlot(slot);
            if (!stack.isEmpty()) sb.append("\n  ").append(slot.name().toLowerCase(Locale.ROOT)).append(": ").append(stack.getCount()).append(" x ").append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        return sb.length() == "inventory:".length() ? "inventory: empty" : sb.toString();
    }

    /** The stack's tooltip as the game builds it: its translated name, then the lines the item's appendHoverText adds. */
    private static String tooltip(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        int slot = a.length > 0 ? Integer.parseInt(a[0]) : p.getInventory().selected;
        ItemStack stack = p.getInventory().getItem(slot);
        if (stack.isEmpty()) return "slot " + slot + " is empty";
        StringBuilder sb = new StringBuilder("tooltip of slot " + slot + " (" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "):");
        stack.getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL).forEach(line -> sb.append("\n  ").append(line.getString()));
        return sb.toString();
    }

    /** Gives XP points or levels, plainly or through the FTB Quests stand-in's XP reward; prints XP and the mod's light points before and after. */
    private static String xp(HostServer h, String[] a, boolean reward) {
        ServerPlayer p = h.player();
        int n = Integer.parseInt(a[0]);
        boolean levels = a.length > 1 && a[1].equals("levels");
        if (reward && !ModList.get().isLoaded("ftbquests")) return "FTB Quests is not loaded (start the host with -Dhost.mods=ftbquests)";
        String before = xpState(p);
        if (reward) {
            new XPReward(n, levels).claim(p);
        } else if (levels) {
            p.giveExperienceLevels(n);
        } else {
            p.giveExperiencePoints(n);
        }
        return (reward ? "claimed an FTB Quests XP reward of " : "gave plain ") + n + (levels ? " level(s)" : " XP point(s)") + ": " + before + " -> " + xpState(p);
    }

    private static String xpState(ServerPlayer p) {
        return "[XP level " + p.experienceLevel + ", total " + p.totalExperience + "; light points level "
                + ModLevelManager.getModLevel(p.getUUID()) + ", exp " + ModLevelManager.getUpgradeExp(p.getUUID()) + "]";
    }

    private static String equip(HostServer h, String[] a) {
        EquipmentSlot slot = EquipmentSlot.valueOf(a[0].toUpperCase(Locale.ROOT));
        ResourceLocation id = ResourceLocation.tryParse(a[1]);
        Item item = a[1].equals("empty") ? Items.AIR : id != null && BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
        if (item == null) return "unknown item " + a[1];
        ItemStack old = h.player().getItemBySlot(slot);
        h.player().setItemSlot(slot, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
        // What was there goes to the first free slot above the hotbar, so it does not land in the hand.
        Inventory inv = h.player().getInventory();
        int free = 9;
        while (!old.isEmpty() && free < inv.items.length && !inv.items[free].isEmpty()) free++;
        if (!old.isEmpty() && free < inv.items.length) inv.setItem(free, old);
        return "equipped " + (item == Items.AIR ? "nothing" : id) + " in " + a[0] + (old.isEmpty() ? "" : free < inv.items.length ? ", the stack there went to inventory slot " + free : ", the stack there was lost: inventory full");
    }

    /** Turns the player's eyes to a point, as /tp facing does: in place, the position packet turning the client's player too. */
    private static String look(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        Vec3 d = new Vec3(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])).subtract(p.getEyePosition());
        float yaw = (float) Math.toDegrees(-Math.atan2(d.x, d.z));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        p.teleportTo(p.serverLevel(), p.getX(), p.getY(), p.getZ(), yaw, pitch);
        p.setYHeadRot(yaw);
        return String.format(Locale.ROOT, "looking at yaw %.1f pitch %.1f", yaw, pitch);
    }

    /** Uses the main-hand item on a block face (default up), or in the air where the player looks. */
    private static String use(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        ItemStack held = p.getMainHandItem();
        if (held.isEmpty()) return "nothing in the main hand";
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(held.getItem());
        if (a.length >= 3) {
            BlockPos pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            Direction face = a.length > 3 ? Direction.valueOf(a[3].toUpperCase(Locale.ROOT)) : Direction.UP;
            Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5, pos.getZ() + 0.5 + face.getStepZ() * 0.5);
            InteractionResult result = held.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false)));
            return "used " + id + " on " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + face.name().toLowerCase(Locale.ROOT) + ": " + result;
        }
        InteractionResultHolder<ItemStack> result = held.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        // A use in the air may return a different stack, such as a filled bottle, which replaces
        // the held one.
        if (result.getObject() != held) p.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        return "used " + id + ": " + result.getResult();
    }

    /** Places a furnace if none is there, then shift-clicks the main-hand stack into it (or takes the output); prints its slots. */
    private static String furnace(HostServer h, String[] a) {
        ServerPlayer p = h.player();
        Level level = p.level();
        BlockPos pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        if (!(level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity)) level.setBlock(pos, Blocks.FURNACE.defaultBlockState(), 3);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(pos);
        String did;
        if (a.length > 3 && a[3].equals("take")) {
            ItemStack out = furnace.getItem(AbstractFurnaceBlockEntity.SLOT_RESULT);
            furnace.setItem(AbstractFurnaceBlockEntity.SLOT_RESULT, ItemStack.EMPTY);
            did = "took " + (out.isEmpty() ? "nothing" : out.getCount() + " x " + BuiltInRegistries.ITEM.getKey(out.getItem()));
            p.getInventory().add(out);
        } else {
            ItemStack held = p.getMainHandItem();
            ItemStack rest = new FurnaceMenu(furnace).quickMoveIn(held);
            p.setItemInHand(InteractionHand.MAIN_HAND, rest);
            did = "put " + (held.getCount() - rest.getCount()) + " x " + BuiltInRegistries.ITEM.getKey(held.getItem()) + " in";
        }
        StringBuilder sb = new StringBuilder("furnace " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + did + (furnace.isLit() ? ", lit" : ", not lit"));
        String[] names = {"input", "fuel", "output"};
        for (int i = 0; i < 3; i++) {
            ItemStack stack = furnace.getItem(i);
            sb.append("\n  ").append(names[i]).append(": ").append(stack.isEmpty() ? "empty" : stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                    + (stack.isDamaged() ? " (damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() + ")" : ""));
        }
        return sb.toString();
    }

    /** Lays one of each named inventory stack into a 3x3 grid; on a matching recipe takes them and gives the result and the remainders. */
    private static String craft(HostServer h, String[] a) {
        Inventory inv = h.player().getInventory();
        List<ItemStack> grid = new ArrayList<>();
        int[] slots = new int[9];
        int[] used = new int[inv.getContainerSize()];
        for (int i = 0; i < 9; i++) {
            String word = i < a.length ? a[i] : "empty";
            slots[i] = -1;
            if (word.equals("empty")) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(word);
            for (int s = 0; s < inv.getContainerSize() && slots[i] < 0; s++) {
                ItemStack stack = inv.getItem(s);
                if (!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id) && stack.getCount() > used[s]) slots[i] = s;
            }
            if (slots[i] < 0) return "no " + word + " left in the inventory";
            // `used` counts the items already taken from each slot, so a slot holding 2 planks can
            // fill at most 2 grid cells.
            used[slots[i]]++;
            grid.add(inv.getItem(slots[i]).copyWithCount(1));
        }
        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<RecipeHolder<CraftingRecipe>> recipe = h.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, h.player().level());
        if (recipe.isEmpty()) return "no recipe matches that grid";
        ItemStack result = recipe.get().value().assemble(input, h.server.registryAccess());
        List<ItemStack> remaining = recipe.get().value().getRemainingItems(input);
        // Items are taken only after a recipe matched. Remainders go into the inventory, whereas
        // the game's crafting table leaves them in the grid.
        for (int slot : slots) if (slot >= 0) inv.getItem(slot).shrink(1);
        String made = result.getCount() + " x " + BuiltInRegistries.ITEM.getKey(result.getItem());
        inv.add(result);
        for (ItemStack rest : remaining) if (!rest.isEmpty()) inv.add(rest);
        return "crafted " + made + " (recipe " + recipe.get().id() + ")";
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
