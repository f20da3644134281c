// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.21.1), not the game's code: GUI drawing in scaled pixels; each fill and sprite is recorded in the frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import host.client.Frame;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width, height;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** A solid rectangle from (x1, y1) to (x2, y2) in the colour ARGB. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        quad("gui fill #" + String.format("%08X", argb), Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb);
    }

    /** A sprite of the GUI atlas drawn at (x, y) with the given size. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
        // Draws a white quad, not the sprite's texture as the game does.
        quad("gui sprite " + sprite, x, y, x + w, y + h, -1);
    }

    private void quad(String what, float x1, float y1, float x2, float y2, int argb) {
        BufferBuilder b = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f m = pose.last().pose();
        b.addVertex(m, x1, y1, 0).setColor(argb);
        b.addVertex(m, x1, y2, 0).setColor(argb);
        b.addVertex(m, x2, y2, 0).setColor(argb);
        b.addVertex(m, x2, y1, 0).setColor(argb);
        Frame.drawBatch(what, "gui", b.buildOrThrow());
    }
}
