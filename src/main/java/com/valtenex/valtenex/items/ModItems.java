package com.valtenex.valtenex.items;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's item registrations; nothing here is meant to be instantiated.
 */
public final class ModItems {

    /**
     * All items are registered under the valtenex namespace; the register must be attached to
     * the mod event bus for the holders below to resolve.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "valtenex");

    /**
     * Registry names are stored in saved worlds and recipes, so renaming one leaves existing
     * stacks without their item.
     */
    public static final DeferredHolder<Item, PortableTurretPackItem> PORTABLE_TURRET_PACK =
            ITEMS.register("portable_turret_pack", () -> new PortableTurretPackItem(new Item.Properties()));

    public static final DeferredHolder<Item, EmptyPortableTurretPackItem> EMPTY_PORTABLE_TURRET_PACK =
            ITEMS.register("empty_portable_turret_pack", () -> new EmptyPortableTurretPackItem(new Item.Properties()));

    /**
     * Plain items with no class of their own; they carry only their registry name.
     */
    public static final DeferredHolder<Item, Item> TURRET_PART =
            ITEMS.register("turret_part", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> ARCHITECT_FUSELAGE =
            ITEMS.register("architect_fuselage", () -> new Item(new Item.Properties()));

    /** What a random-build pool item refunds into (RandomBuildManager). */
    public static final DeferredHolder<Item, Item> RANDOM_BUILD_TOKEN =
            ITEMS.register("random_build_token", () -> new Item(new Item.Properties()));

    /** Its constructor is package-private, so it is built here. */
    public static final DeferredHolder<Item, Item> EXPEDITION_STACK =
            ITEMS.register("expedition_stack", () -> new ExpeditionStackItem(new Item.Properties()));

    private ModItems() {
    }
}
