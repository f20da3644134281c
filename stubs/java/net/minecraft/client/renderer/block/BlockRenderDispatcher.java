// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft 1.21.1), not the game's code: draws a block as its unit cube (six faces) in the solid buffer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    /** Corners (bit 0 x, bit 1 y, bit 2 z) of the six faces: down, up, north, south, west, east. */
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (state.isAir()) return;
        // Every non-air state gets the same white cube; the game draws the state's own model.
        VertexConsumer buffer = buffers.getBuffer(RenderType.solid());
        Matrix4f m = pose.last().pose();
        for (int f = 0; f < 6; f++) {
            for (int k = 0; k < 4; k++) {
                int c = FACES[f][k];
                buffer.addVertex(m, c & 1, (c >> 1) & 1, (c >> 2) & 1).setColor(0xFFFFFFFF)
                        .setUv(k == 0 || k == 3 ? 0 : 1, k < 2 ? 0 : 1).setOverlay(packedOverlay).setLight(packedLight)
                        .setNormal(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]);
            }
        }
    }
}
