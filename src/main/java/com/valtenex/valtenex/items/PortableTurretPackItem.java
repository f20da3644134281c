/*
 * Keeps a deployed turret's health in the item's custom data component. It reads that health back
 * for the durability bar, the tooltip and the furnace repair checks, and on use it spawns a turret
 * entity on the server. Health is stored as two float keys: setHealthData and createFromTurret
 * write them, and setFullHealth removes them. getRepairHealth returns a record only when both keys
 * exist and the repair math reports damage. useOn builds the turret, sets its health from the
 * stored pair through the repair math, registers it with the portable manager, and swaps one pack
 * for an empty pack.
 */
package com.valtenex.valtenex.items;

import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.construct.turret.PortableTurretManager;
import com.valtenex.valtenex.core.entity.construct.turret.PortableTurretRepairMath;
import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructEntity;
import com.valtenex.valtenex.core.entity.construct.turret.TurretVariantManager;
import com.valtenex.valtenex.core.sound.ModSounds;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Portable Turret Pack item.
 * Right-click a block face or replaceable block to deploy a turret.
 * Damaged packs retain current/max health and can be repaired in a Furnace.
 */
public class PortableTurretPackItem extends Item {

    /**
     * Both keys must be present for stored health to count, so the bar, the tooltip and the repair
     * checks treat a pack missing either key as undamaged.
     */
    public static final String TAG_HEALTH     = "portable_turret_health";
    public static final String TAG_MAX_HEALTH = "portable_turret_max_health";
    /** 载荷实例键：部署时写入新实体。 */
    public static final String TURRET_INSTANCE_KEY = "valtenex:turret_module";

    public PortableTurretPackItem(Properties properties) {
        super(properties);
    }

    /**
     * Works on a copy of the tag, so reading never changes the stack's component.
     */
    public static boolean hasStoredHealth(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        CompoundTag tag = customData.copyTag();
        return tag.contains(TAG_HEALTH) && tag.contains(TAG_MAX_HEALTH);
    }

    /**
     * Returns 0 when there is no custom data. getFloat also gives 0 for a missing key, so useOn
     * checks hasStoredHealth before relying on this value.
     */
    public static float getStoredHealth(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return 0.0F;
        return customData.copyTag().getFloat(TAG_HEALTH);
    }

    public static float getStoredMaxHealth(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return 0.0F;
        return customData.copyTag().getFloat(TAG_MAX_HEALTH);
    }

    public static boolean isTurretDamaged(ItemStack stack) {
        // Damage here means exactly that getRepairHealth returns a record, so the bar, the tooltip
        // and the furnace check all agree.
        return getRepairHealth(stack) != null;
    }

    /** Furnace-readable repair packet. Null means undamaged, no stored health, or not a turret pack. */
    public record RepairHealth(float current, float max) {}

    @Nullable
    public static RepairHealth getRepairHealth(ItemStack stack) {
        // Any stack may be passed in; an empty stack or a different item gives null.
        if (stack.isEmpty() || !(stack.getItem() instanceof PortableTurretPackItem)) return null;
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;
        CompoundTag tag = customData.copyTag();
        // Both floats are read before presence is known and come out as 0 when absent. Presence of
        // both keys is passed to isDamaged as its own flag.
        float current = tag.getFloat(TAG_HEALTH);
        float max = tag.getFloat(TAG_MAX_HEALTH);
        return PortableTurretRepairMath.isDamaged(
                tag.contains(TAG_HEALTH) && tag.contains(TAG_MAX_HEALTH), current, max)
                        ? new RepairHealth(current, max) : null;
    }

    public static boolean canFurnaceRepair(ItemStack stack) {
        // Whether a pack can be repaired is the same test as whether it is damaged.
        return isTurretDamaged(stack);
    }

    public static void setHealthData(ItemStack stack, float health, float maxHealth) {
        // Clamps max to at least 1 and health to the range 0.5 to max. For example, health 30 with
        // max 20 becomes 20/20, and health 0 with max 0 becomes 0.5/1.
        float safeMax = Math.max(1.0F, maxHealth);
        float safeHealth = Math.max(0.5F, Math.min(safeMax, health));
        // A value the repair math calls undamaged clears the keys instead of writing them, so a
        // full pack carries no health data.
        if (!PortableTurretRepairMath.isDamaged(true, safeHealth, safeMax)) {
            setFullHealth(stack);
            return;
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // Starts from the existing tag so that any other custom data keys survive the write.
        CompoundTag tag = customData != null ? customData.copyTag() : new CompoundTag();
        tag.putFloat(TAG_HEALTH, safeHealth);
        tag.putFloat(TAG_MAX_HEALTH, safeMax);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Removes only the two health keys and drops the whole component when nothing else is left. A
     * repaired pack then has the same components as a fresh one.
     */
    public static void setFullHealth(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return;
        CompoundTag tag = customData.copyTag();
        tag.remove(TAG_HEALTH);
        tag.remove(TAG_MAX_HEALTH);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static ItemStack createFromTurret(TurretConstructEntity turret) {
        ItemStack stack = new ItemStack(ModItems.PORTABLE_TURRET_PACK.get());
        // Uses the same bounds as setHealthData, so a pack made from an undamaged turret has no
        // health keys.
        float maxHealth = Math.max(1.0F, turret.getMaxHealth());
        float currentHealth = Math.max(0.5F, Math.min(maxHealth, turret.getHealth()));
        setHealthData(stack, currentHealth, maxHealth);
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Ownership and refilling the hand both need a player, so a use without one passes.
        if (player == null) return InteractionResult.PASS;

        BlockPos clickedPos = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockState clickedState = level.getBlockState(clickedPos);
        // A replaceable block at the click is taken over directly; otherwise the turret goes into
        // the neighbouring block on the clicked face.
        BlockPos spawnPos = clickedState.canBeReplaced() ? clickedPos : clickedPos.relative(face);

        // The client only reports success. The spawn, the item changes and the message all happen
        // on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        InteractionHand hand = context.getHand();

        TurretConstructEntity turret = new TurretConstructEntity(ModEntities.TURRET_CONSTRUCT.get(), level);
        turret.setOwnerUUID(player.getUUID());
        turret.setInstanceKey(TURRET_INSTANCE_KEY);
        turret.setPortable(true);
        turret.setVariantFlags(TurretVariantManager.getVariantFlags(player.getUUID()));
        double spawnX = spawnPos.getX() + 0.5D;
        // Centres the turret on the block in x and z. Clicking the top of a block at y 64 gives
        // spawnY 65.02, and a click on the bottom face adds 0.05 instead.
        double spawnY = spawnPos.getY() + (face == Direction.DOWN ? 0.05D : 0.02D);
        double spawnZ = spawnPos.getZ() + 0.5D;
        // The turret starts facing where the player looks, and the same yaw goes into base, head
        // and body rotation so they begin aligned.
        float initialYaw = Mth.wrapDegrees(player.getYRot());
        turret.moveTo(spawnX, spawnY, spawnZ, initialYaw, 0.0F);
        turret.setBaseYaw(initialYaw);
        turret.setYHeadRot(initialYaw);
        turret.yBodyRot = initialYaw;
        turret.yHeadRot = initialYaw;
        // Refreshing attributes here makes getMaxHealth return the turret's real maximum before it
        // is used to compute the deploy health.
        turret.refreshConstructAttributes();

        boolean hasStored = hasStoredHealth(stack);
        // Stored values are passed only when both keys exist; otherwise zeros with hasStored
        // false, plus the fresh turret's maximum.
        float deployHealth = PortableTurretRepairMath.computeDeployHealth(
                hasStored,
                hasStored ? getStoredHealth(stack) : 0.0F,
                hasStored ? getStoredMaxHealth(stack) : 0.0F,
                turret.getMaxHealth());
        turret.setHealth(deployHealth);

        // If the level refuses the entity, the result is FAIL, the pack is left as it was and
        // nothing is registered.
        if (!level.addFreshEntity(turret)) {
            return InteractionResult.FAIL;
        }

        PortableTurretManager.register(turret);

        level.playSound(null, spawnX, spawnY, spawnZ,
                ModSounds.TURRET_RELOAD.get(), SoundSource.PLAYERS, 0.75F, 0.92F);
        level.playSound(null, spawnX, spawnY, spawnZ,
                SoundEvents.COPPER_PLACE, SoundSource.PLAYERS, 0.85F, 1.05F);

        // Consume pack, return empty shell.
        ItemStack emptyPack = new ItemStack(ModItems.EMPTY_PORTABLE_TURRET_PACK.get());
        // A single pack is swapped in place for the empty shell. From a larger stack, one pack is
        // removed and the shell goes to the inventory, or is dropped if it does not fit.
        if (stack.getCount() <= 1) {
            player.setItemInHand(hand, emptyPack);
        } else {
            stack.shrink(1);
            if (!player.getInventory().add(emptyPack)) {
                player.drop(emptyPack, false);
            }
        }

        player.displayClientMessage(
                Component.translatable("message.valtenex.portable_turret.deployed",
                        formatHp(deployHealth),
                        formatHp(turret.getMaxHealth()))
                        .withStyle(ChatFormatting.GOLD),
                true);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return isTurretDamaged(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 is the full bar width. For example, health 15 of 20 gives 0.75 × 13 = 9.75, which
        // rounds to 10.
        if (!isTurretDamaged(stack)) return 13;
        float max = Math.max(1.0F, getStoredMaxHealth(stack));
        float ratio = Mth.clamp(getStoredHealth(stack) / max, 0.0F, 1.0F);
        return Math.round(ratio * 13.0F);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The hue is ratio/3, so full health gives 1/3 (green), half gives 1/6 (yellow) and zero
        // gives red. An undamaged pack gets green even though its bar is hidden.
        float max = Math.max(1.0F, getStoredMaxHealth(stack));
        float ratio = isTurretDamaged(stack)
                ? Mth.clamp(getStoredHealth(stack) / max, 0.0F, 1.0F) : 1.0F;
        return Mth.hsvToRgb(ratio / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Stored numbers and the repair hint appear only for damaged packs; otherwise the tooltip
        // shows the full-health line.
        if (isTurretDamaged(stack)) {
            tooltip.add(Component.translatable("tooltip.valtenex.portable_turret_pack.health",
                            formatHp(getStoredHealth(stack)),
                            formatHp(getStoredMaxHealth(stack)))
                    .withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.translatable("tooltip.valtenex.portable_turret_pack.repair_hint")
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("tooltip.valtenex.portable_turret_pack.health_full")
                    .withStyle(ChatFormatting.GREEN));
        }
        tooltip.add(Component.translatable("tooltip.valtenex.portable_turret_pack.usage")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.valtenex.portable_turret_pack.traits")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    public static String formatHp(float value) {
        // Locale.ROOT keeps a dot as the decimal separator in every locale, and negative values
        // show as 0. For example, 12.345 becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", Math.max(0.0F, value));
    }
}
