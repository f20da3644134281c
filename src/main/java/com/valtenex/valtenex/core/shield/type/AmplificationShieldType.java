package com.valtenex.valtenex.core.shield.type;

import com.valtenex.valtenex.core.shield.ShieldManager;
import com.valtenex.valtenex.core.shield_transfer.ShieldTransferManager;
import com.valtenex.valtenex.network.packet.AmplifierLinksPayload;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * 增幅护盾：以锚点为中心的圆柱范围内的实体接收增幅连线。
 * The charge (amplificationProgress) is the pool's fill; lines grow with the amplifier items.
 */
public final class AmplificationShieldType {
    /**
     * Links are drawn from the anchor, so they are tied to whichever entity currently carries the
     * shield visuals.
     */
    public static final String TYPE_ID = "amplification";
    public static final String KEY_RADIUS = "amplification_radius";
    public static final double DEFAULT_RADIUS = 8.0D;

    private AmplificationShieldType() {
    }

    /**
     * Links from the anchor to the nearest living entities in range (not the owner, the anchor or
     * what the owner's shield protects): at most MAX_TARGETS, each with one line per amplifier
     * item, 1 to MAX_LINES, so the client decoder accepts them.
     */
    public static List<AmplifierLinksPayload.Link> getVisualLinks(ServerPlayer owner, int anchorId, List<String> itemIds) {
        if (itemIds.isEmpty() || !(owner.serverLevel().getEntity(anchorId) instanceof LivingEntity anchor)) {
            return List.of();
        }
        // The widest item radius applies, not the sum: items with radii 8 and 12 give a range of
        // 12.
        double radius = 0.0D;
        for (String itemId : itemIds) {
            radius = Math.max(radius, ShieldManager.getItemValue(owner.getServer(), itemId, KEY_RADIUS, DEFAULT_RADIUS));
        }
        double range = radius;
        // itemIds is non-empty here, so the max only matters if MAX_LINES is below 1; otherwise
        // the count is clamped down to MAX_LINES.
        int lines = Math.max(1, Math.min(itemIds.size(), AmplifierLinksPayload.MAX_LINES));
        // The box is only a broad prefilter; the predicate's cylinder test decides, and entities
        // the transfer already shields are skipped.
        List<LivingEntity> targets = anchor.level().getEntitiesOfClass(LivingEntity.class,
                ShieldRangeUtil.cylinderBroadBox(anchor, range),
                e -> e != anchor && e != owner && e.isAlive()
                        && !ShieldTransferManager.isEntityProtected(owner.getUUID(), e.getUUID())
                        && ShieldRangeUtil.intersectsCylinder(anchor, range, e.getBoundingBox()));
        // Nearest first, so the limit keeps the closest MAX_TARGETS entities.
        return targets.stream()
                .sorted(Comparator.comparingDouble(anchor::distanceToSqr))
                .limit(AmplifierLinksPayload.MAX_TARGETS)
                .map(e -> new AmplifierLinksPayload.Link(e.getId(), lines))
                .toList();
    }
}
