/*
 * Holds the state of one shield particle: the entity it follows, its cell offset and direction,
 * two random seeds, its age and lifetime, and the burst it belongs to. ShieldParticleRenderManager
 * creates and owns these objects. Every public constructor passes its values down to the
 * package-private one, which sets each field and derives the break-motion values (speed, spin,
 * tumble, scatter, phase) from the seeds, so equal seeds give equal motion. age, the yield fields
 * and the anchor and axis fields stay mutable. The manager advances age through tick() and sets
 * the anchor and axis on break shards after construction.
 */
package com.valtenex.valtenex.client.effect.particle;

import com.valtenex.valtenex.core.shield.ShieldRingLayout;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.phys.Vec3;

public class ShieldParticleData {

    /**
     * Kind tags. Public constructors that take no kind use KIND_HIT, and KIND_BREAK switches the
     * lifetime to 22 ticks.
     */
    public static final int KIND_HIT = 0;
    public static final int KIND_BREAK = 1;

    /**
     * Hit particles live this many ticks, while break particles get 22, as set in the constructor.
     */
    public static final int HIT_LIFETIME = 20;

    /**
     * The manager groups particles by this id for burst tracking, cutoff rejection and
     * forgetEntity.
     */
    public final int entityId;

    /** 护盾包裹的实体位置偏移。 */
    public final double originOffsetX, originOffsetY, originOffsetZ;

    /** 击中位置 / 爆点相对实体中心的偏移。 */
    public final double offsetX, offsetY, offsetZ;

    /** 击中方向 / 后撤方向（单位向量）。 */
    public final double dirX, dirY, dirZ;

    /** 粒子个体随机种子，供每个方块独立抖动、避免全盾同一拍。 */
    public final float seedA, seedB;

    /**
     * Starts at startAge, which may be non-zero so that a particle begins part-way through its
     * animation, and goes up by one per tick(). The manager removes the particle once age reaches
     * lifetime or its yield fade ends.
     */
    public int age;

    public final int lifetime;

    /** 触发本组粒子的 burst 编号，用于让旧 burst 的粒子让位。 */
    public final int burstId;

    /**
     * Not validated: any value other than KIND_BREAK gets the hit lifetime, and isBreak() returns
     * false for it.
     */
    public final int kind;

    /** 绝对锚点（世界坐标），由 BREAK 粒子使用。 */
    public double anchorX, anchorY, anchorZ;

    /** BREAK 粒子是否已锁定绝对世界坐标。 */
    public boolean anchored = false;

    /**
     * BREAK 粒子生成时一次性确定的冲击轴。
     */
    public double axisX, axisY, axisZ;

    /**
     * Seeds come from nextFloat in [0,1), so breakSpeed lies in [0.86, 1.16); for example, seedB =
     * 0.5 gives 1.01.
     */
    public final float breakSpeed;
    public final float breakSpin;
    public final float breakTumble;
    public final float scatterX, scatterY, scatterZ;
    public final float breakPhase;

    /**
     * The manager's markYield sets yielding only once and stores the age at that moment in
     * yieldMarkAge. The manager's tick starts the fade-out from max(yieldMarkAge, APPEAR_TICKS).
     */
    public boolean yielding = false;
    public int yieldMarkAge = 0;

    /**
     * Right axis for this cell's ring position, precomputed once from the
     * ring axis (or the cell itself when no axis is given) and the cell.
     */
    final Vec3 cellRight;

    public ShieldParticleData(int entityId,
                              double originOffsetX, double originOffsetY, double originOffsetZ,
                              double offsetX, double offsetY, double offsetZ,
                              double dirX, double dirY, double dirZ) {
        // Each instance gets fresh random seeds, and burstId 0 keeps the particle outside all
        // burst logic.
        this(entityId, originOffsetX, originOffsetY, originOffsetZ,
             offsetX, offsetY, offsetZ, dirX, dirY, dirZ,
             ThreadLocalRandom.current().nextFloat(),
             ThreadLocalRandom.current().nextFloat(), 0);
    }

    public ShieldParticleData(int entityId,
                              double originOffsetX, double originOffsetY, double originOffsetZ,
                              double offsetX, double offsetY, double offsetZ,
                              double dirX, double dirY, double dirZ,
                              float seedA, float seedB) {
        this(entityId, originOffsetX, originOffsetY, originOffsetZ,
             offsetX, offsetY, offsetZ, dirX, dirY, dirZ, seedA, seedB, 0);
    }

    public ShieldParticleData(int entityId,
                              double originOffsetX, double originOffsetY, double originOffsetZ,
                              double offsetX, double offsetY, double offsetZ,
                              double dirX, double dirY, double dirZ,
                              float seedA, float seedB, int burstId) {
        // Defaults to a hit particle that starts at age 0.
        this(entityId, originOffsetX, originOffsetY, originOffsetZ,
             offsetX, offsetY, offsetZ, dirX, dirY, dirZ, seedA, seedB, burstId,
             KIND_HIT, 0);
    }

    /** 从指定 kind + 初始 age 构造。 */
    public ShieldParticleData(int entityId,
                              double originOffsetX, double originOffsetY, double originOffsetZ,
                              double offsetX, double offsetY, double offsetZ,
                              double dirX, double dirY, double dirZ,
                              float seedA, float seedB, int burstId,
                              int kind, int startAge) {
        // A null ring axis makes cellRight use the cell offset itself as the axis.
        this(entityId, originOffsetX, originOffsetY, originOffsetZ,
                offsetX, offsetY, offsetZ, dirX, dirY, dirZ,
                seedA, seedB, burstId, kind, startAge, null);
    }

    ShieldParticleData(int entityId,
                       double originOffsetX, double originOffsetY, double originOffsetZ,
                       double offsetX, double offsetY, double offsetZ,
                       double dirX, double dirY, double dirZ,
                       float seedA, float seedB, int burstId,
                       int kind, int startAge, Vec3 ringAxis) {
        Vec3 cell = new Vec3(offsetX, offsetY, offsetZ);
        this.cellRight = ShieldRingLayout.cellRight(ringAxis == null ? cell : ringAxis, cell);
        this.entityId = entityId;
        this.originOffsetX = originOffsetX;
        this.originOffsetY = originOffsetY;
        this.originOffsetZ = originOffsetZ;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
        this.seedA = seedA;
        this.seedB = seedB;
        this.burstId = burstId;
        this.kind = kind;
        this.age = startAge;
        // Lifetime is fixed at construction, so changing kind later is not possible; the field is
        // final.
        this.lifetime = kind == KIND_BREAK ? 22 : HIT_LIFETIME;
        this.breakSpeed = 0.86F + seedB * 0.30F;
        // Spin magnitude is in [0.10, 0.32) and its sign comes from seedB. For example, seedA =
        // 0.5 and seedB = 0.3 give (0.10 + 0.11) × -1 = -0.21.
        this.breakSpin = (0.10F + seedA * 0.22F) * (seedB < 0.5F ? -1.0F : 1.0F);
        // Tumble magnitude is in [0.16, 0.36) and its sign comes from seedA. Each sign uses the
        // other seed than the one that sets the magnitude.
        this.breakTumble = (0.16F + seedB * 0.20F) * (seedA < 0.5F ? -1.0F : 1.0F);
        this.breakPhase = seedA;
        // scatterX lies in [-1, 1), and scatterY in [-0.15, 1.05): seedB = 0 gives -0.6 + 0.45 =
        // -0.15.
        this.scatterX = (seedA - 0.5F) * 2.0F;
        this.scatterY = (seedB - 0.5F) * 1.2F + 0.45F;
        // scatterZ ranges from -2.4 (seedA = 0, seedB → 1) to about 2.4 (seedA → 1, seedB = 0),
        // and seedA = seedB = 0.5 gives (0.85 - 0.35 - 0.5) × 2 = 0.
        this.scatterZ = (seedA * 1.7F - seedB * 0.7F - 0.5F) * 2.0F;
    }

    public boolean isBreak() {
        return kind == KIND_BREAK;
    }

    /**
     * Only advances age; the manager's tick decides removal right after this call.
     */
    public void tick() {
        age++;
    }
}
