/*
 * Builds a turret construct for one named instance variant. The build time comes from
 * TurretInstanceParams for that key, read once in the constructor through the current server.
 * createConstruct hands the player, construct type and the same key to TurretConstructTypes.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.ConstructBuilder;
import com.valtenex.valtenex.core.entity.construct.ConstructType;
import com.valtenex.valtenex.core.entity.construct.IConstruct;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class TurretInstanceBuilder extends ConstructBuilder {

    private final String instanceKey;
    private final int buildTime;

    public TurretInstanceBuilder(Player player, ConstructType constructType, String instanceKey) {
        super(player, constructType);
        this.instanceKey = instanceKey;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Fixed when the builder is created; parameter changes made later do not affect a build
        // already in progress.
        this.buildTime = TurretInstanceParams.getBuildTime(server, instanceKey);
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    @Override
    protected int getEffectiveBuildTime() {
        return buildTime;
    }

    @Override
    protected IConstruct createConstruct() {
        return TurretConstructTypes.createTurretConstruct(getPlayer(), getConstructType(), instanceKey);
    }
}
