/*
 * Holds one construct's saved record and converts it to and from an NBT compound. The constructor
 * fixes the construct id, entity UUID and max health; the instance key, position and health ratio
 * are optional extras set afterwards. saveToNBT writes the optional keys only when they are set.
 * loadFromNBT rebuilds the record through the constructor and then loadCommonFields, which is
 * protected and static so subclass loaders can call it on their own instance.
 */
package com.valtenex.valtenex.core.entity.construct;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * 构装体存档数据：构装体 id、实体 UUID、生命上限，以及恢复所需的实例键、位置、维度与生命比例。
 */
public class ConstructData {

    private final String constructId;
    /**
     * Unlike the construct id and max health, the entity UUID can be replaced after construction.
     */
    private UUID entityUUID;
    private final double maxHealth;
    @Nullable
    private String instanceKey;
    /**
     * Tells "no position recorded" apart from a recorded origin of 0,0,0; saveToNBT writes
     * dimension and coordinates only while it is true.
     */
    private boolean hasPosition = false;
    private String dimension = "";
    private double posX;
    private double posY;
    private double posZ;
    /**
     * Kept at 1.0 whenever a loaded tag has no healthRatio key.
     */
    private double healthRatio = 1.0D;

    public ConstructData(String constructId, UUID entityUUID, double maxHealth) {
        this.constructId = constructId;
        this.entityUUID = entityUUID;
        this.maxHealth = maxHealth;
    }

    public String getConstructId() {
        return constructId;
    }

    public UUID getEntityUUID() {
        return entityUUID;
    }

    public void setEntityUUID(UUID entityUUID) {
        this.entityUUID = entityUUID;
    }

    @Nullable
    public String getInstanceKey() {
        return instanceKey;
    }

    public void setInstanceKey(@Nullable String instanceKey) {
        this.instanceKey = instanceKey;
    }

    public boolean hasPosition() {
        return hasPosition;
    }

    public String getDimension() {
        return dimension;
    }

    public double getPosX() {
        return posX;
    }

    public double getPosY() {
        return posY;
    }

    public double getPosZ() {
        return posZ;
    }

    /** Dimension as {@code location().toString()}, e.g. "minecraft:overworld". */
    public void setPosition(String dimension, double x, double y, double z) {
        // Any call raises the flag for good; nothing in this class clears it again.
        this.hasPosition = true;
        this.dimension = dimension;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public double getHealthRatio() {
        return healthRatio;
    }

    public void setHealthRatio(double healthRatio) {
        this.healthRatio = healthRatio;
    }

    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("constructId", constructId);
        tag.putUUID("entityUUID", entityUUID);
        tag.putDouble("maxHealth", maxHealth);
        if (instanceKey != null) {
            tag.putString("instanceKey", instanceKey);
        }
        if (hasPosition) {
            tag.putString("dimension", dimension);
            tag.putDouble("posX", posX);
            tag.putDouble("posY", posY);
            tag.putDouble("posZ", posZ);
        }
        // Always written, unlike the optional keys above.
        tag.putDouble("healthRatio", healthRatio);
        return tag;
    }

    /** Reads back what saveToNBT writes besides the three constructor fields. */
    protected static void loadCommonFields(ConstructData data, CompoundTag tag) {
        // getString, getDouble and getUUID on a CompoundTag return an empty or zero value for a
        // missing key, so each optional field is gated on its key being present.
        if (tag.contains("instanceKey")) {
            data.setInstanceKey(tag.getString("instanceKey"));
        }
        // Presence of "dimension" stands for the whole position, since saveToNBT writes all four
        // keys together.
        if (tag.contains("dimension")) {
            data.setPosition(tag.getString("dimension"), tag.getDouble("posX"), tag.getDouble("posY"), tag.getDouble("posZ"));
        }
        if (tag.contains("healthRatio")) {
            data.setHealthRatio(tag.getDouble("healthRatio"));
        }
    }

    public static ConstructData loadFromNBT(CompoundTag tag) {
        // The three constructor fields are read unconditionally, so a tag lacking them yields an
        // empty id and zero health.
        ConstructData data = new ConstructData(tag.getString("constructId"), tag.getUUID("entityUUID"), tag.getDouble("maxHealth"));
        loadCommonFields(data, tag);
        return data;
    }
}
