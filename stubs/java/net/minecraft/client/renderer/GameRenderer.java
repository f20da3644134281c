// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.21.1), not the game's code: the main camera, the projection and the built-in position shaders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.client.Camera;
import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("minecraft:position_color", DefaultVertexFormat.POSITION_COLOR);
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("minecraft:position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR, "Sampler0");
    public static final float FOV = 70.0F;
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Perspective projection: the vertical field of view, the window's aspect, near plane 0.05, far plane at four render distances. */
    public Matrix4f getProjectionMatrix(int width, int height, float renderDistanceBlocks) {
        // The field of view stays 70 degrees here, where the game uses the player's setting.
        return new Matrix4f().perspective((float) Math.toRadians(FOV), width / (float) Math.max(1, height), 0.05F, renderDistanceBlocks * 4.0F);
    }
}
