/*
 * Registers the client-side pieces of the mod as the module "client", which declares a dependency
 * on core.registry and core.network. setup starts the shield particle tick and the shader-mod
 * bridge at once. It then adds three mod-bus listeners that do their work only when their events
 * fire. Those listeners register the shaders, the renderers for the turret, missile, drone and
 * bullet entities, and the body layers of four turret models.
 */
package com.valtenex.valtenex.bootstrap.modules;

import com.valtenex.valtenex.bootstrap.GyModule;
import com.valtenex.valtenex.bootstrap.ModuleContext;
import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.particle.ShieldParticleTickEvent;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.valtenex.valtenex.core.entity.construct.drone.ModEntities;
import com.valtenex.valtenex.core.entity.construct.turret.TurretEntityModel;
import com.valtenex.valtenex.core.entity.construct.turret.TurretMaxEntityModel;
import com.valtenex.valtenex.core.entity.construct.turret.TurretMissileRenderer;
import com.valtenex.valtenex.core.entity.construct.turret.TurretPointDefenseEntityModel;
import com.valtenex.valtenex.core.entity.construct.turret.TurretRenderer;
import com.valtenex.valtenex.core.entity.construct.turret.TurretWarMachineEntityModel;

import java.util.Set;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/** Client-only entrypoint: the particle tick, the shader-mod bridge, shaders, renderers and layers. */
public final class ClientModule implements GyModule {

    @Override
    public String id()
    {
        return "client";
    }

    @Override
    public Set<String> requires()
    {
        // Module ids this one depends on; Set.of rejects a duplicate id with an
        // IllegalArgumentException when this runs.
        return Set.of("core.registry", "core.network");
    }

    @Override
    public void setup(ModuleContext ctx)
    {
        // These two calls run during setup itself, before any of the listeners added below has
        // fired.
        ShieldParticleTickEvent.init();
        ShaderModCompat.connect();
        ctx.modBus().addListener(RegisterShadersEvent.class, ModShaders::register);
        // ModEntities values are resolved with get() inside the listener, so each lookup happens
        // when RegisterRenderers fires rather than during setup.
        ctx.modBus().addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            event.registerEntityRenderer(ModEntities.TURRET_CONSTRUCT.get(), TurretRenderer::new);
            event.registerEntityRenderer(ModEntities.TURRET_MISSILE.get(), TurretMissileRenderer::new);
            // Neither has a model; a bullet shows through DroneBulletTrailManager's trail.
            event.registerEntityRenderer(ModEntities.DRONE_CONSTRUCT.get(), NoopRenderer::new);
            event.registerEntityRenderer(ModEntities.DRONE_BULLET.get(), NoopRenderer::new);
        });
        // Registers each of the four turret models' LAYER_LOCATION with that same model's
        // createBodyLayer supplier.
        ctx.modBus().addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, event -> {
            event.registerLayerDefinition(TurretEntityModel.LAYER_LOCATION, TurretEntityModel::createBodyLayer);
            event.registerLayerDefinition(TurretPointDefenseEntityModel.LAYER_LOCATION, TurretPointDefenseEntityModel::createBodyLayer);
            event.registerLayerDefinition(TurretWarMachineEntityModel.LAYER_LOCATION, TurretWarMachineEntityModel::createBodyLayer);
            event.registerLayerDefinition(TurretMaxEntityModel.LAYER_LOCATION, TurretMaxEntityModel::createBodyLayer);
        });
    }
}
