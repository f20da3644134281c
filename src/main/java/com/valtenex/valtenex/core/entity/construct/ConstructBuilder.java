package com.valtenex.valtenex.core.entity.construct;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * 构装体建造器：计时建造，时间到后创建构装体、生成实体并产出存档数据。
 * Started by {@link ConstructManager#startBuildingStorage}, which advances it only while building
 * is allowed.
 */
public abstract class ConstructBuilder {

    /**
     * Set by the subclass constructor; createConstruct passes this player to the type's factory as
     * owner.
     */
    private final Player player;
    private final ConstructType constructType;
    /**
     * Counts only the ticks the manager lets through; it does not advance while a build is held
     * back.
     */
    private int progressTicks = 0;

    protected ConstructBuilder(Player player, ConstructType constructType) {
        this.player = player;
        this.constructType = constructType;
    }

    public Player getPlayer() {
        return player;
    }

    public ConstructType getConstructType() {
        return constructType;
    }

    protected int getEffectiveBuildTime() {
        return constructType.getBuildTime();
    }

    protected IConstruct createConstruct() {
        return constructType.getConstructFactory().create(player, constructType);
    }

    /**
     * A build time of 0 or less is reached on the first allowed tick.
     */
    boolean isFinished() {
        return progressTicks >= getEffectiveBuildTime();
    }

    /**
     * Advances one tick. On the tick the build time is reached the construct is created and
     * spawned, and its data is returned; null otherwise, or when nothing could be spawned.
     */
    @Nullable
    ConstructData tick() {
        // Incrementing before the check makes a build time of N finish on the Nth allowed tick,
        // e.g. 100 finishes on call 100.
        progressTicks++;
        if (!isFinished()) {
            return null;
        }
        IConstruct construct = createConstruct();
        construct.spawn();
        UUID entityUUID = construct.getEntityUUID();
        // A null UUID means nothing spawned; the builder still counts as finished, so its slot is
        // freed without data.
        return entityUUID != null ? construct.createData(entityUUID) : null;
    }
}
