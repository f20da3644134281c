package com.valtenex.valtenex.registry;

import com.valtenex.valtenex.core.entity.construct.turret.PortableTurretRepairRecipe;
import com.valtenex.valtenex.core.random_build.PoolRefundRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {
    private ModRecipes() {}

    /**
     * Serializers are created under the "valtenex" namespace, so their ids are
     * "valtenex:pool_refund" and "valtenex:portable_turret_repair"; this register must be
     * attached to the mod event bus for either supplier to resolve.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "valtenex");

    public static final Supplier<PoolRefundRecipe.Serializer> POOL_REFUND =
        SERIALIZERS.register("pool_refund", PoolRefundRecipe.Serializer::new);

    public static final Supplier<PortableTurretRepairRecipe.Serializer> PORTABLE_TURRET_REPAIR =
        SERIALIZERS.register("portable_turret_repair", PortableTurretRepairRecipe.Serializer::new);
}
