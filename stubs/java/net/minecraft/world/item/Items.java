// Stand-in for net.minecraft.world.item.Items (Minecraft 1.21.1), not the game's code: the vanilla items the mod and the host name, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * A plain item here, so using it on a block does nothing, unlike the game's fire charge, which
     * lights fire there.
     */
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().durability(250)));
    // Items of the blocks the host hands out, smelts or places.
    public static final Item STONE = block("stone");
    public static final Item COBBLESTONE = block("cobblestone");
    public static final Item SAND = block("sand");
    public static final Item GLASS = block("glass");
    public static final Item OAK_PLANKS = block("oak_planks");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item FURNACE = block("furnace");

    private Items() {
    }

    /**
     * Plain items here, so they never place their block, as the game's block items do.
     */
    private static Item block(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
