// Stand-in for net.minecraft.client.renderer.FogRenderer (Minecraft 1.21.1 with NeoForge's fog event), not the game's code: fog distances per frame, which ViewportEvent.RenderFog listeners may replace.
package net.minecraft.client.renderer;

import host.client.Frame;
import java.util.Locale;
import net.minecraft.client.Camera;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }

    /**
     * The fog of one mode: terrain fog ends at the render distance and starts a tenth of it earlier (4 to 64 blocks), sky
     * fog spans the whole distance, foggy places bring both in. A cancelled RenderFog event sets the distances. Returns near, far.
     */
    public static float[] setupFog(Camera camera, FogMode mode, float renderDistance, boolean foggy, float partialTick) {
        // Fluids and blindness in the camera are ignored here; the game shortens the fog for them.
        float far = foggy ? Math.min(renderDistance, 192.0F) * 0.5F : renderDistance;
        float near = mode == FogMode.FOG_SKY ? 0.0F : foggy ? far * 0.1F : far - Math.max(4.0F, Math.min(64.0F, far / 10.0F));
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, camera.getFluidInCamera(), camera, partialTick, near, far);
        boolean set = NeoForge.EVENT_BUS.post(event).isCanceled();
        if (set) {
            near = event.getNearPlaneDistance();
            far = event.getFarPlaneDistance();
        }
        Frame.note(String.format(Locale.ROOT, "fog %s near %.1f far %.1f%s", mode, near, far, set ? " (set by a RenderFog listener)" : ""));
        return new float[]{near, far};
    }
}
