/*
 * Wraps a PoseStack and an optional Screen so GUI code draws through one object. Fills, text,
 * textures, items and tooltips each forward to the GuiComponent statics, the Font, the item
 * renderer or the Screen, passing the held pose wherever the call takes one. Nothing is buffered,
 * so draws take effect in the order they are made. Tooltip methods do nothing when the screen is
 * null.
 */
package com.valtenex.valtenex.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Drawing adapter that wraps a {@link PoseStack} and an optional {@link Screen},
 * so screen classes draw through it rather than using the pose stack directly.
 *
 * <p>Draws are issued immediately (see {@link #flush()}).
 */
public class GuiCanvas extends GuiComponent {

    /**
     * Shared by every draw; fillGradientOverlay pushes and pops it, so callers see the same
     * transform afterwards.
     */
    private final PoseStack pose;
    /**
     * When null, every tooltip method returns without drawing.
     */
    @Nullable private final Screen screen;

    public GuiCanvas(PoseStack pose, @Nullable Screen screen) {
        this.pose = pose;
        this.screen = screen;
    }

    /**
     * Static factory equivalent to calling the constructor.
     */
    public static GuiCanvas of(PoseStack pose, @Nullable Screen screen) {
        return new GuiCanvas(pose, screen);
    }

    public PoseStack pose() {
        return pose;
    }

    @Nullable public Screen screen() {
        return screen;
    }

    /* ---------------------------------------------------------- basic fills */

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_93172_(pose, x1, y1, x2, y2, color);
    }

    /** Vertical gradient from {@code colorFrom} (top) to {@code colorTo} (bottom). */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        m_93179_(pose, x1, y1, x2, y2, colorFrom, colorTo);
    }

    /**
     * Overload taking a {@code RenderType} and {@code z}; both are ignored and
     * the plain gradient is drawn.
     */
    public void fillGradient(RenderType renderType,
                              int x1, int y1, int x2, int y2,
                              int colorFrom, int colorTo, int z) {
        m_93179_(pose, x1, y1, x2, y2, colorFrom, colorTo);
    }

    /** Draws a gradient raised above other content, with depth testing disabled. */
    public void fillGradientOverlay(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        RenderSystem.m_69465_();
        pose.m_85836_();
        // A z of 400 lifts the gradient above content drawn at lower z, and the push/pop pair
        // keeps that translation local to this call.
        pose.m_85837_(0, 0, 400);
        m_93179_(pose, x1, y1, x2, y2, colorFrom, colorTo);
        pose.m_85849_();
        RenderSystem.m_69482_();
    }

    /* ---------------------------------------------------------- text */

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Returns whatever the chosen Font method returns; shadow picks which of the two Font
        // calls is made.
        return shadow
                ? font.m_92750_(pose, text, x, y, color)
                : font.m_92883_(pose, text, x, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        // Shadow defaults to true in each of the three five-argument drawString overloads.
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return shadow
                ? font.m_92763_(pose, text, x, y, color)
                : font.m_92889_(pose, text, x, y, color);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return shadow
                ? font.m_92744_(pose, text, x, y, color)
                : font.m_92877_(pose, text, x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawCenteredString(Font font, String text, int x, int y, int color) {
        // Always returns 0, whatever the text.
        m_93208_(pose, font, text, x, y, color);
        return 0;
    }

    public int drawCenteredString(Font font, Component text, int x, int y, int color) {
        m_93215_(pose, font, text, x, y, color);
        return 0;
    }

    /* ---------------------------------------------------------- sprites / textures */

    /**
     * Draw a sub-region of the texture at {@code (x, y)} with size
     * {@code (width, height)} sourced from {@code (uOffset, vOffset)},
     * assuming a 256x256 texture.
     */
    public void blit(ResourceLocation texture, int x, int y,
                     int uOffset, int vOffset, int width, int height) {
        // The texture is bound to slot 0 before drawing. Example: blit(tex, 10, 20, 32, 0, 16, 16)
        // draws the 16x16 region at u 32, v 0 of a 256x256 sheet at (10, 20), with width and
        // height passed for both size pairs of m_93160_.
        RenderSystem.m_157456_(0, texture);
        m_93160_(pose, x, y, width, height, uOffset, vOffset, width, height, 256, 256);
    }

    public void blit(ResourceLocation texture, int x, int y,
                     int uOffset, int vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        RenderSystem.m_157456_(0, texture);
        // Same as the overload above but with the sheet size given, for textures that are not
        // 256x256.
        m_93160_(pose, x, y, width, height, uOffset, vOffset, width, height,
                textureWidth, textureHeight);
    }

    /* ---------------------------------------------------------- item rendering */

    public void renderItem(ItemStack stack, int x, int y) {
        // The item renderer call receives no pose, so transforms pushed on this canvas are not
        // passed to it.
        Minecraft.m_91087_().m_91291_().m_115123_(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        Minecraft.m_91087_().m_91291_().m_115169_(font, stack, x, y);
    }

    /* ---------------------------------------------------------- buffer flush */

    /**
     * Each draw call already uploads inline, so there is nothing to flush.
     */
    public void flush() {
        // no-op
    }

    /* ---------------------------------------------------------- tooltips */

    public void renderTooltip(Component text, int x, int y) {
        if (screen != null) {
            screen.m_96602_(pose, text, x, y);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        if (screen == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Advanced tooltip lines are requested when the f_92125_ option is set, and normal ones
        // otherwise; the font argument is unused.
        TooltipFlag flag = mc.f_91066_.f_92125_
                ? TooltipFlag.Default.ADVANCED
                : TooltipFlag.Default.NORMAL;
        List<Component> lines = stack.m_41651_(mc.f_91074_, flag);
        screen.renderTooltip(pose, lines, Optional.empty(), x, y, stack);
    }

    public void renderTooltip(Font font,
                               List<Component> lines,
                               Optional<?> tooltipComponent,
                               int x, int y) {
        if (screen == null) return;
        // Unchecked cast: callers must pass an Optional holding a TooltipComponent or an empty
        // one, because no other element type is rejected here.
        @SuppressWarnings("unchecked")
        Optional<TooltipComponent> comp = (Optional<TooltipComponent>) tooltipComponent;
        screen.m_169388_(pose, lines, comp, x, y);
    }

    public void renderComponentTooltip(Font font,
                                        List<Component> lines,
                                        int x, int y) {
        if (screen != null) {
            screen.m_96597_(pose, lines, x, y);
        }
    }

    public void renderTooltip(Font font,
                               List<Component> lines,
                               int x, int y) {
        // Delegates with no tooltip component, so it draws the same as passing Optional.empty()
        // directly.
        renderTooltip(font, lines, Optional.empty(), x, y);
    }
}
