package com.valtenex.valtenex.core.projectile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Hit detection that, instead of intersecting only the parent
 * {@link Entity#getBoundingBox() AABB} (parts can stick out past it),
 * intersects every <b>multipart part owned by a {@link LivingEntity}</b> (its live
 * {@link PartEntity}) plus the parent hull.
 *
 * <ul>
 *   <li>{@link #findFirstOnPath} — the nearest hitbox along a <em>directed segment</em> (a ray).</li>
 *   <li>{@link #collectInRegion} — every hitbox crossed by a region, one hit per living entity.</li>
 * </ul>
 *
 * <p>{@link LivingEntity#isMultipartEntity()} avoids pulling the {@code getParts()} array on
 * single-box mobs in the path scan.
 */
public final class MultipartHitScan {

    /**
     * How far beyond a query region to look for multipart owners. Multipart parts extend past the
     * parent AABB, so we must query with this margin or an entity whose parent box clears the query
     * but whose part pokes inside would be missed.
     */
    public static final double PART_SEARCH_MARGIN = 16.0;

    /** Default fattening applied to each hitbox in the path scan. */
    public static final double DEFAULT_HITBOX_INFLATE = 0.3;

    private MultipartHitScan() {}

    /** A single hitbox resolved against a living target. */
    public record Hit(Entity hitbox, LivingEntity target, Vec3 position) {}

    /**
     * Nearest hitbox along {@code from → to}. Math-clip only — no block collision is checked here.
     *
     * @param canHit per-entity filter deciding which entities may be hit
     */
    public static @Nullable Hit findFirstOnPath(Level level, Vec3 from, Vec3 to, double hitboxInflate,
                                                Predicate<Entity> canHit) {
        // Only a coarse prefilter for single-box mobs; the exact test is the ray clip in
        // Best.offer.
        AABB segmentBox = new AABB(from, to).inflate(hitboxInflate);
        // Multipart owners can sit well outside the segment while a part reaches it, so candidates
        // are gathered with the wide margin.
        AABB searchBox = new AABB(from, to).inflate(PART_SEARCH_MARGIN);

        Best best = new Best(from);
        for (Entity candidate : level.getEntities(
                (Entity) null, searchBox, e -> e instanceof LivingEntity)) {
            if (!(candidate instanceof LivingEntity target)) continue;
            boolean multipart = target.isMultipartEntity();
            // Quick reject before canHit: candidates come from the margin-expanded query, so most
            // single-box ones are off-path.
            if (!multipart && !segmentBox.intersects(target.getBoundingBox())) continue;
            if (!canHit.test(candidate)) continue;

            PartEntity<?>[] parts = multipart ? target.getParts() : null;
            // A multipart entity reporting no parts falls back to its hull without the isPickable
            // gate, matching the single-box path.
            if (parts == null || parts.length == 0) {
                best.offer(target, target, target.getBoundingBox(), to, hitboxInflate);
                continue;
            }
            // With live parts, the hull counts only when pickable, so owners that hide their hull
            // resolve hits to parts alone.
            if (target.isPickable()) {
                best.offer(target, target, target.getBoundingBox(), to, hitboxInflate);
            }
            for (Entity part : parts) {
                // Dead or unpickable parts are skipped so removed or non-targetable segments never
                // absorb a shot.
                if (part == null || !part.isAlive() || !part.isPickable()) continue;
                best.offer(part, target, part.getBoundingBox(), to, hitboxInflate);
            }
        }
        return best.hit;
    }

    /**
     * Every hitbox a region crosses, with <b>at most one box per living entity</b> — it collapses
     * to whichever of its hull / a part is closest to {@code reference}, so a region crossing
     * several parts of one entity counts once.
     *
     * @param canHit             per-entity filter
     * @param hitboxAccepts      whether one box (hull or a specific live part) is inside the region
     * @param parentRequiresPickable  gate the hull on {@code isPickable()}
     */
    public static List<Hit> collectInRegion(Level level, AABB region, Vec3 reference,
                                            Predicate<Entity> canHit,
                                            Predicate<AABB> hitboxAccepts,
                                            boolean parentRequiresPickable) {
        return collectInRegion(level, region, reference, canHit, hitboxAccepts,
                parentRequiresPickable, PART_SEARCH_MARGIN);
    }

    /**
     * {@link #collectInRegion(Level, AABB, Vec3, Predicate, Predicate, boolean)} with a caller-tunable
     * entity {@code searchMargin}. The margin only needs to reach the region's outer edge plus the
     * reach of a part hanging past its parent box.
     */
    public static List<Hit> collectInRegion(Level level, AABB region, Vec3 reference,
                                            Predicate<Entity> canHit,
                                            Predicate<AABB> hitboxAccepts,
                                            boolean parentRequiresPickable,
                                            double searchMargin) {
        AABB queryBox = region.inflate(searchMargin);

        List<Hit> hits = new ArrayList<>();
        for (Entity candidate : level.getEntities(
                (Entity) null, queryBox, e -> e instanceof LivingEntity)) {
            // canHit runs before any box test here, unlike the path scan, so it sees every
            // candidate in the widened query.
            if (!(candidate instanceof LivingEntity target) || !canHit.test(candidate)) continue;

            Entity bestBox = null;
            double bestDistSqr = Double.MAX_VALUE;
            AABB parentBox = target.getBoundingBox();
            if ((!parentRequiresPickable || target.isPickable()) && hitboxAccepts.test(parentBox)) {
                bestBox = target;
                bestDistSqr = parentBox.getCenter().distanceToSqr(reference);
            }
            // Read for every entity regardless of isMultipartEntity(); single-box mobs are
            // expected to return null or an empty array.
            PartEntity<?>[] parts = target.getParts();
            if (parts != null) {
                for (Entity part : parts) {
                    if (part == null || !part.isAlive() || !part.isPickable()) continue;
                    AABB partBox = part.getBoundingBox();
                    if (!hitboxAccepts.test(partBox)) continue;
                    double distSqr = partBox.getCenter().distanceToSqr(reference);
                    // Strict comparison keeps the hull on a distance tie, since it is offered
                    // first.
                    if (distSqr < bestDistSqr) {
                        bestDistSqr = distSqr;
                        bestBox = part;
                    }
                }
            }
            if (bestBox != null) {
                // The reported position is the chosen box's centre, not a contact point inside the
                // region.
                hits.add(new Hit(bestBox, target, bestBox.getBoundingBox().getCenter()));
            }
        }
        return hits;
    }

    // ===== path scan internals =====================================================

    /** Keeps the nearest accepted hitbox along the path. */
    private static final class Best {
        private final Vec3 from;
        private Hit hit;
        private double bestDistSqr = Double.MAX_VALUE;

        private Best(Vec3 from) {
            this.from = from;
        }

        private void offer(Entity hitbox, LivingEntity target, AABB box, Vec3 to, double inflate) {
            AABB expanded = box.inflate(inflate);
            Vec3 position;
            // A start inside the inflated box counts as a hit at distance zero, since clip finds
            // no entry crossing from inside.
            if (expanded.contains(from)) {
                position = from;
            } else {
                // A near-zero-length segment (squared length under 1e-9) has no direction to clip,
                // so only the contains case above can hit.
                if (from.distanceToSqr(to) < 1.0e-9) return;
                position = expanded.clip(from, to).orElse(null);
            }
            if (position == null) return;
            double distSqr = from.distanceToSqr(position);
            // Strict less-than keeps the first-offered box on equal distance, so a hull offered
            // before its parts wins ties.
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                hit = new Hit(hitbox, target, position);
            }
        }
    }
}
