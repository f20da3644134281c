/*
 * Draws the shield HUD through ShieldHudRenderer after the vanilla health layer has drawn, so it
 * sits over the hearts.
 */
package com.valtenex.valtenex.client.shield;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "valtenex", value = Dist.CLIENT)
public class ShieldHudEvent {

    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Frames with the GUI hidden, a screen open, no player or a spectating player draw no
        // shield.
        if (mc.options.hideGui || mc.screen != null || mc.player == null || mc.player.isSpectator()) {
            return;
        }
        ShieldHudRenderer.getInstance().render(event.getGuiGraphics());
    }
}
