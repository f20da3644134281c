// Stand-in for net.minecraft.client.model.geom.ModelPart (Minecraft 1.21.1), not the game's code: a posed part with boxes and children; render writes each visible box's six faces (positions in blocks, box UVs, normals) to the buffer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Has no scale fields or skipDraw flag, so render applies only the offset and rotation and draws
 * every box of a visible part, unlike Minecraft's ModelPart, which also applies xScale, yScale and
 * zScale.
 */
public final class ModelPart {
    /** Corner indices (bit 0 x, bit 1 y, bit 2 z) of each face, its normal and its texture rectangle in box-layout units. */
    private static final int[][] FACES = {{5, 4, 0, 1}, {2, 3, 7, 6}, {0, 4, 6, 2}, {1, 0, 2, 3}, {4, 5, 7, 6}, {5, 1, 3, 7}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {0, 0, -1}, {1, 0, 0}, {0, 0, 1}};
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final List<CubeListBuilder.Box> boxes;
    private final int texWidth, texHeight;
    private final Map<String, ModelPart> children;
    private final PartPose initialPose;

    public ModelPart(List<CubeListBuilder.Box> boxes, int texWidth, int texHeight, Map<String, ModelPart> children, PartPose pose) {
        this.boxes = boxes;
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.children = children;
        this.initialPose = pose;
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void resetPose() {
        x = initialPose.x();
        y = initialPose.y();
        z = initialPose.z();
        xRot = initialPose.xRot();
        yRot = initialPose.yRot();
        zRot = initialPose.zRot();
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible) return;
        pose.pushPose();
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        for (CubeListBuilder.Box box : boxes) emitBox(box, m, n, buffer, packedLight, packedOverlay, color);
        for (ModelPart child : children.values()) child.render(pose, buffer, packedLight, packedOverlay, color);
        pose.popPose();
    }

    /**
     * Boxes carry no mirror flag here, so texture coordinates are never mirrored the way
     * Minecraft's mirrored cubes can be.
     */
    private void emitBox(CubeListBuilder.Box b, Matrix4f m, Matrix3f n, VertexConsumer buffer, int light, int overlay, int color) {
        float g = b.grow();
        float[] lo = {(b.x() - g) / 16, (b.y() - g) / 16, (b.z() - g) / 16};
        float[] hi = {(b.x() + b.w() + g) / 16, (b.y() + b.h() + g) / 16, (b.z() + b.d() + g) / 16};
        float w = b.w(), h = b.h(), d = b.d();
        // Box texture layout: top row down/up faces, second row west, north, east, south.
        float[][] uv = {{d, 0, d + w, d}, {d + w, 0, d + w + w, d}, {0, d, d, d + h}, {d, d, d + w, d + h},
                {d + w, d, d + w + d, d + h}, {d + w + d, d, d + w + d + w, d + h}};
        for (int f = 0; f < 6; f++) {
            Vector3f normal = n.transform(new Vector3f(NORMALS[f])).normalize();
            for (int k = 0; k < 4; k++) {
                int c = FACES[f][k];
                float u = b.u() + (k == 1 || k == 2 ? uv[f][0] : uv[f][2]);
                float v = b.v() + (k < 2 ? uv[f][1] : uv[f][3]);
                buffer.addVertex(m, (c & 1) != 0 ? hi[0] : lo[0], (c & 2) != 0 ? hi[1] : lo[1], (c & 4) != 0 ? hi[2] : lo[2])
                        .setColor(color).setUv(u / texWidth, v / texHeight).setOverlay(overlay).setLight(light)
                        .setNormal(normal.x, normal.y, normal.z);
            }
        }
    }
}
