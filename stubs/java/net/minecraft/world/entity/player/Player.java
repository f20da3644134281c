// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.21.1 with NeoForge's XP events), not the game's code: profile, inventory-backed equipment, abilities, XP, attack and drop.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D).add(Attributes.MOVEMENT_SPEED, 0.1D)
                .add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    /**
     * Eye height is fixed at 1.62 here in every pose, unlike the game, where crouching, swimming
     * and sleeping lower the player's eyes.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    /** Tells the client the abilities changed; the server player sends them. */
    public void onUpdateAbilities() {}

    public boolean isCreative() { return abilities.instabuild; }

    /** A flying player does not fall. */
    @Override
    public double getGravity() { return abilities.flying ? 0.0D : super.getGravity(); }

    /** While flying, vertical speed dies away fast (the player hovers). */
    @Override
    public void travel(Vec3 input) {
        double vy = getDeltaMovement().y;
        super.travel(input);
        if (abilities.flying) setDeltaMovement(getDeltaMovement().x, vy * 0.6D, getDeltaMovement().z);
    }

    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    /** Shows a message in chat or above the hotbar; the server player sends it. */
    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand[0];
            default -> inventory.armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()];
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items[inventory.selected] = stack;
            case OFFHAND -> inventory.offhand[0] = stack;
            default -> inventory.armor[slot.ordinal() - EquipmentSlot.FEET.ordinal()] = stack;
        }
    }

    // ---- actions ----

    /** Hits {@code target} with this player's attack damage. */
    public void attack(Entity target) {
        // Deals the plain attribute value. The game's attack also scales damage by the attack
        // cooldown, adds critical, sweep and knockback effects, and posts NeoForge's attack event
        // first.
        if (target.isAttackable()) target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Throws the stack from eye height along the look direction and adds it to the level. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored here. In the game, setting it makes the player the item's
        // thrower, and the throw also gets a small random spread.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3D, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3D));
        level().addFreshEntity(item);
        return item;
    }

    // ---- experience (posts NeoForge's PlayerXpEvent) ----

    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        totalExperience = Math.max(0, totalExperience + amount);
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
        // Negative progress is only clamped to 0 here. The game instead takes away levels until
        // progress is back in range, and it also adds the amount to the player's score.
        experienceProgress = Math.max(0.0F, experienceProgress);
    }

    public void giveExperienceLevels(int levels) {
        PlayerXpEvent.LevelChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.LevelChange(this, levels));
        if (event.isCanceled()) return;
        experienceLevel = Math.max(0, experienceLevel + event.getLevels());
        // Progress resets whenever the level ends at 0, even after a call at level 0 that gives no
        // levels. The game resets progress and total experience only when the level would drop
        // below 0.
        if (experienceLevel == 0) experienceProgress = 0.0F;
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
