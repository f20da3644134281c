/*
 * Subscribes to the client level-render stage event and hands each call to ShieldGroundRenderer
 * with the aura style, keeping no state of its own.
 */
package com.valtenex.valtenex.client.shield.type;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public class AuraRenderer {

    private AuraRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelLast(RenderLevelStageEvent event) {
        ShieldGroundRenderer.render(event, ShieldGroundRenderer.Style.AURA);
    }
}
