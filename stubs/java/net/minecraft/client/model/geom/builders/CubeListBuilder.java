// Stand-in for net.minecraft.client.model.geom.builders.CubeListBuilder (Minecraft 1.21.1), not the game's code: the boxes of one part, each with its texture offset.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** One box: its corner and size in model units (1/16 block), growth and texture offset. */
    public record Box(float x, float y, float z, float w, float h, float d, float grow, int u, int v) {
    }

    private final List<Box> boxes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation deformation) {
        boxes.add(new Box(x, y, z, w, h, d, deformation.grow(), u, v));
        return this;
    }

    public List<Box> boxes() {
        return List.copyOf(boxes);
    }
}
