/*
 * Item that packs a placed portable turret back into a filled pack item. Block use and air use
 * both go through tryRetrieveTurret, which finds the turret along the view ray and checks that it
 * is portable and owned by the user; creative mode skips the owner check. On the server it then
 * builds the filled stack, unregisters and removes the turret, plays sounds and gives the stack to
 * the player. On the client it reports success after the same checks without changing anything.
 */
package com.valtenex.valtenex.items;

import com.valtenex.valtenex.core.entity.construct.turret.PortableTurretManager;
import com.valtenex.valtenex.core.entity.construct.turret.TurretConstructEntity;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EmptyPortableTurretPackItem extends Item {
    /**
     * Lower bound on search distance; the player's interaction range plus one block is used when
     * that is larger.
     */
    private static final double MIN_RETRIEVE_REACH = 5.5;

    public EmptyPortableTurretPackItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Returns PASS only when no turret is targeted.
        return tryRetrieveTurret(context.getLevel(), player, context.getHand())
                ? InteractionResult.sidedSuccess(context.getLevel().isClientSide)
                : InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (tryRetrieveTurret(level, player, hand)) {
            // The hand is read again because tryRetrieveTurret may have replaced the stack with
            // the filled pack.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    /**
     * Returns true whenever a turret is targeted, even when the retrieval is refused; false only
     * when nothing is targeted.
     */
    private boolean tryRetrieveTurret(Level level, Player player, InteractionHand hand) {
        TurretConstructEntity target = findLookedAtTurret(level, player);
        if (target == null) {
            return false;
        }
        if (!target.isPortable()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.valtenex.portable_turret.only_portable")
                        .withStyle(ChatFormatting.RED), true);
            }
            return true;
        }
        // A turret with no owner can be taken by anyone, and creative players can take any turret.
        if (!player.isCreative() && target.getOwnerUUID() != null && !target.getOwnerUUID().equals(player.getUUID())) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.valtenex.portable_turret.not_owner")
                        .withStyle(ChatFormatting.RED), true);
            }
            return true;
        }
        // The client stops after the same checks, so its result matches the server's while the
        // world is left unchanged.
        if (level.isClientSide) {
            return true;
        }

        // Health is read while the turret still exists, for the retrieved message below.
        float recordedHp = target.getHealth();
        float recordedMaxHp = target.getMaxHealth();
        ItemStack packed = PortableTurretPackItem.createFromTurret(target);

        // The turret leaves the manager's tracking first, then the world.
        PortableTurretManager.unregister(target);
        target.discard();
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.7F, 1.15F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.COPPER_BREAK, SoundSource.PLAYERS, 0.75F, 1.1F);

        ItemStack held = player.getItemInHand(hand);
        // A single pack is replaced in place by the filled one. From a stack of 3, the stack drops
        // to 2 and the filled pack goes into the inventory, or is dropped when it does not fit.
        if (held.getCount() <= 1) {
            player.setItemInHand(hand, packed);
        } else {
            held.shrink(1);
            if (!player.getInventory().add(packed)) {
                player.drop(packed, false);
            }
        }
        player.displayClientMessage(Component.translatable("message.valtenex.portable_turret.retrieved",
                        PortableTurretPackItem.formatHp(recordedHp),
                        PortableTurretPackItem.formatHp(recordedMaxHp))
                .withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    // Nearest turret along the view ray; portable turrets take priority over normal ones.
    @Nullable
    private static TurretConstructEntity findLookedAtTurret(Level level, Player player) {
        // With interaction range 3.0 this is max(5.5, 4.0) = 5.5; with 6.0 it is 7.0.
        double reach = Math.max(MIN_RETRIEVE_REACH, player.entityInteractionRange() + 1.0);
        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 endPos = eyePos.add(look.scale(reach));

        // Broad search box covering the whole ray segment, grown by 1.5 so turrets close beside
        // the ray are included before the exact test.
        AABB searchBox = new AABB(eyePos, endPos).inflate(1.5);
        List<TurretConstructEntity> turrets = level.getEntitiesOfClass(TurretConstructEntity.class, searchBox,
                t -> t.isAlive() && !t.isDeadOrDying() && !t.isRemoved());
        if (turrets.isEmpty()) {
            return null;
        }

        TurretConstructEntity bestPortable = null;
        double bestPortableDistSqr = Double.MAX_VALUE;
        TurretConstructEntity bestNormal = null;
        double bestNormalDistSqr = Double.MAX_VALUE;

        for (TurretConstructEntity turret : turrets) {
            // Grown by 0.25 so a ray passing just beside the turret still selects it.
            AABB box = turret.getBoundingBox().inflate(0.25);
            // An eye already inside the grown box counts as a hit at distance zero.
            Optional<Vec3> hit = box.contains(eyePos) ? Optional.of(eyePos) : box.clip(eyePos, endPos);
            if (hit.isEmpty()) {
                continue;
            }
            double distSqr = eyePos.distanceToSqr(hit.get());
            if (turret.isPortable()) {
                if (distSqr < bestPortableDistSqr) {
                    bestPortableDistSqr = distSqr;
                    bestPortable = turret;
                }
            } else {
                if (distSqr < bestNormalDistSqr) {
                    bestNormalDistSqr = distSqr;
                    bestNormal = turret;
                }
            }
        }
        // A portable hit at squared distance 16 is returned over a normal one at 4. A normal
        // turret is returned only when no portable one is hit, and then it leads to the
        // only-portable message.
        return bestPortable != null ? bestPortable : bestNormal;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Both lines are fixed text added after the superclass lines and do not depend on the
        // stack.
        tooltip.add(Component.translatable("tooltip.valtenex.empty_portable_turret_pack.usage")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.valtenex.empty_portable_turret_pack.no_craft")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
