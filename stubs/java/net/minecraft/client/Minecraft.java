// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.21.1), not the game's code: the client singleton: its level, player, options, renderers, window, main framebuffer and integrated server.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    @Nullable private static Minecraft instance;
    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    public final Options options = new Options();
    @Nullable public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final File gameDirectory;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    @Nullable private final IntegratedServer singleplayerServer;
    private final Runnable resourceReload;

    /** Made once by the client host; resourceReload re-registers the shaders (what a resource reload does here). */
    public Minecraft(File gameDirectory, Window window, @Nullable IntegratedServer singleplayerServer, Runnable resourceReload) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.singleplayerServer = singleplayerServer;
        this.resourceReload = resourceReload;
        this.mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Fabulous graphics (shader transparency) is off. */
    public static boolean useShaderTransparency() {
        return false;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }

    public CompletableFuture<Void> reloadResourcePacks() {
        // Runs the reload at once and returns a finished future; the game reloads asynchronously
        // and completes later.
        resourceReload.run();
        return CompletableFuture.completedFuture(null);
    }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() {
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }
}
