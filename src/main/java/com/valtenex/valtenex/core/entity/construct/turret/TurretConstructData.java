/*
 * Saved data for a turret that adds integer variant flags to the shared construct fields and
 * writes them to NBT under "variantFlags". loadFromNBT rebuilds the object from the constructId,
 * entityUUID and maxHealth keys, fills the shared fields through loadCommonFields, then reads the
 * flags.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.ConstructData;

import java.util.UUID;

/**
 * 炮台构装体数据
 */
public class TurretConstructData extends ConstructData {
    
    /**
     * A bit set read from TurretVariantManager; 0 means no flags are set.
     */
    private int variantFlags = 0;
    
    public TurretConstructData(String constructId, UUID entityUUID, double maxHealth) {
        super(constructId, entityUUID, maxHealth);
    }
    
    public int getVariantFlags() {
        return variantFlags;
    }
    
    public void setVariantFlags(int variantFlags) {
        this.variantFlags = variantFlags;
    }
    
    @Override
    public net.minecraft.nbt.CompoundTag saveToNBT() {
        net.minecraft.nbt.CompoundTag tag = super.saveToNBT();
        tag.putInt("variantFlags", variantFlags);
        return tag;
    }
    
    public static TurretConstructData loadFromNBT(net.minecraft.nbt.CompoundTag tag) {
        String constructId = tag.getString("constructId");
        UUID entityUUID = tag.getUUID("entityUUID");
        double maxHealth = tag.getDouble("maxHealth");
        
        TurretConstructData data = new TurretConstructData(constructId, entityUUID, maxHealth);
        loadCommonFields(data, tag);
        
        // 加载炮台变体标记
        if (tag.contains("variantFlags")) {
            // Tags without this key leave the flags at 0.
            data.setVariantFlags(tag.getInt("variantFlags"));
        }
        
        return data;
    }
}
