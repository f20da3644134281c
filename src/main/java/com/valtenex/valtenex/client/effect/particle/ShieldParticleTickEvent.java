/*
 * Connects the shield particle managers to NeoForge client events. init adds three listeners to
 * the game event bus: one advances the timer manager and then this package's render manager after
 * each client tick. Another forgets a living entity's shield state and resets its stealth progress
 * when it leaves a client level. The third clears the particle managers and several other client
 * visual managers when a client level unloads. freezeAging, while true, stops both ticks, so
 * particles stay at their current age and timers stay where they are.
 */
package com.valtenex.valtenex.client.effect.particle;

import com.valtenex.valtenex.client.attack_mode.charged_attack.ChargedSweepRenderer;
import com.valtenex.valtenex.client.effect.VolumetricDepthHelper;
import com.valtenex.valtenex.client.effect.dronebeam.DroneBeamVisualManager;
import com.valtenex.valtenex.client.effect.energywave.EnergyWaveVisualManager;
import com.valtenex.valtenex.client.effect.reflectshield.ReflectShieldVisualManager;
import com.valtenex.valtenex.client.explosion.SimulatedExplosionFXRenderer;
import com.valtenex.valtenex.core.attack_mode.electric_discharge.client.LightningRenderManager;
import com.valtenex.valtenex.core.entity.construct.drone.client.renderer.DroneBulletTrailManager;
import com.valtenex.valtenex.core.ghost_fuselage.GhostFuselageClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public class ShieldParticleTickEvent {

    /**
     * Read on every client tick. While it is set, neither the timer manager nor the particle list
     * advances, but new particles can still be added.
     */
    public static boolean freezeAging = false;

    /**
     * Each call adds the listeners again, so it should run once; a second call would tick the
     * managers twice per client tick.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ShieldParticleTickEvent::onClientTick);
        NeoForge.EVENT_BUS.addListener(ShieldParticleTickEvent::leaveEntity);
        NeoForge.EVENT_BUS.addListener(ShieldParticleTickEvent::unload);
    }

    private static void leaveEntity(EntityLeaveLevelEvent event) {
        // Server-side levels and non-living entities are ignored, so only living entities on the
        // client have their shield state dropped.
        if (!event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        int id = event.getEntity().getId();
        ShieldParticleRenderManager.getInstance().forgetEntity(id);
        // Stealth progress for the id is reset to 0 together with the shield state.
        GhostFuselageClientData.setStealthProgress(id, 0.0F);
    }

    private static void unload(LevelEvent.Unload event) {
        // Server-level unloads are skipped, so only leaving a client level wipes these client-side
        // effect states.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        ShieldParticleRenderManager.getInstance().clear();
        GhostFuselageClientData.clearAll();
        EnergyWaveVisualManager.clear();
        ReflectShieldVisualManager.clear();
        DroneBeamVisualManager.clear();
        VolumetricDepthHelper.clear();
        DroneBulletTrailManager.clear();
        LightningRenderManager.clear();
        SimulatedExplosionFXRenderer.clear();
        ChargedSweepRenderer.clear();
    }

    /**
     * 粒子逻辑 tick：未暂停且未冻结时，先推进计时器，再推进已有粒子的 age。
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // A paused game skips both ticks, just like freezeAging, so neither particle age nor
        // tickCounter moves while paused.
        if (freezeAging || Minecraft.getInstance().isPaused()) {
            return;
        }
        ShieldParticleTimerManager.getInstance().tick();
        ShieldParticleRenderManager.getInstance().tick();
    }
}
