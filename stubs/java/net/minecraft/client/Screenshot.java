// Stand-in for net.minecraft.client.Screenshot (Minecraft 1.21.1), not the game's code: writes a render target's colour buffer to screenshots/NAME as PNG (read back from GL, or its clear colour without GL).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import host.client.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Writes the PNG on the calling thread and throws UncheckedIOException when writing fails, unlike
 * Minecraft, which saves on its IO pool and reports failure through the message consumer; without
 * GL the image is one flat clear colour.
 */
public class Screenshot {
    public static void grab(File gameDirectory, String fileName, RenderTarget target, Consumer<Component> messageConsumer) {
        int w = target.width, h = target.height;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        if (Frame.gl) {
            ByteBuffer pixels = MemoryUtil.memAlloc(w * h * 4);
            try {
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
                GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
                GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int i = ((h - 1 - y) * w + x) * 4;
                        image.setRGB(x, y, 0xFF000000 | (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | (pixels.get(i + 2) & 0xFF));
                    }
                }
            } finally {
                MemoryUtil.memFree(pixels);
            }
        } else {
            float[] c = Frame.clearColorOf(target);
            int rgb = 0xFF000000 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        File file = new File(new File(gameDirectory, "screenshots"), fileName);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
    }
}
