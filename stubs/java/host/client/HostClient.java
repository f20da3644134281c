// Host example's client (the part the game client plays), not game code: posts the client registration events, mirrors the integrated server's world into a ClientLevel and LocalPlayer, ticks the client and renders (records) a frame after each tick.
package host.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import host.Host;
import host.HostResources;
import host.fml.ModLoader;
import host.server.HostServer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a client alongside the host server. `start` opens a hidden GL window once per JVM if it
 * can, collects entity renderers, model layers and shaders from each mod's bus, and hooks the
 * server's after-tick callback and each level's client sink. Each client tick copies the server
 * player's level, entities, synched data and queued level messages straight into the client level,
 * where the game's client would receive packets. It then ticks client entities between the
 * `ClientTickEvent` `Pre` and `Post` posts, writes the local player's movement back to the server
 * player, and records one frame through `Frame`. Without GL, a listener that fails in a posted
 * render event is logged once per stage and noted instead of rethrown.
 */
public final class HostClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("client");
    public static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    /** The overworld's fog colour at full daylight. */
    private static final Vec3 DAY_FOG = new Vec3(0.753, 0.847, 1.0);
    private static final RenderLevelStageEvent.Stage[] LEVEL_STAGES = {RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS};
    private static final RenderLevelStageEvent.Stage[] LATE_STAGES = {RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL};
    @Nullable private static HostClient current;
    /** The GLFW window (0 without one), opened once per JVM. */
    private static long window = -1L;

    public final HostServer host;
    public final Minecraft mc;
    private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();
    private final List<RegisterShadersEvent.Registration> shaders = new ArrayList<>();
    /** Client-bound level messages (entity events, sounds, particles) not yet handled, with the level that sent them. */
    private final List<Object[]> inbox = new ArrayList<>();
    private final Set<String> noGlWarned = new HashSet<>();
    @Nullable private ServerPlayer serverPlayer;
    @Nullable private Object lastTeleport;
    private int ticks, frames;

    private HostClient(HostServer host) {
        this.host = host;
        this.mc = new Minecraft(Host.RUN_DIR.toFile(), new Window(WIDTH, HEIGHT, GUI_SCALE),
                host.server instanceof IntegratedServer integrated ? integrated : null, this::loadShaders);
    }

    @Nullable
    public static HostClient current() {
        return current;
    }

    /**
     * Starts the client on a running host server: a hidden GLFW window with a GL context when there is a display, the
     * client registration events on each mod's bus, the shaders, the Minecraft singleton with the player's level, and the
     * console verbs. From then on each server tick is followed by a client tick and a frame.
     */
    public static HostClient start(HostServer host) {
        // A value of -1 means no window has been tried yet, so later starts reuse the same window,
        // or the same 0 when none could be made.
        if (window < 0) window = openWindow();
        RenderSystem.initRenderThread();
        HostClient client = new HostClient(host);
        current = client;
        // The game's own renderers for the projectiles the jobs fire (vanilla sizes), then the mods' registrations.
        EntityRenderersEvent.RegisterRenderers vanilla = new EntityRenderersEvent.RegisterRenderers(client.renderers);
        vanilla.registerEntityRenderer(EntityType.SMALL_FIREBALL, ctx -> new ThrownItemRenderer<>(ctx, 0.75F, true));
        vanilla.registerEntityRenderer(EntityType.LARGE_FIREBALL, ctx -> new ThrownItemRenderer<>(ctx, 3.0F, true));
        // The game's other renderers are not rebuilt here: they draw nothing, so a frame's "without a renderer" names a mod's gap.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft")) client.renderers.putIfAbsent(type, NoopRenderer::new);
        }
        for (ModContainer mod : ModLoader.loaded()) {
            mod.getEventBus().post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
            mod.getEventBus().post(new EntityRenderersEvent.RegisterLayerDefinitions(client.layers));
            mod.getEventBus().post(new EntityRenderersEvent.RegisterRenderers(client.renderers));
        }
        client.mc.levelRenderer.createRenderers(client.renderers, client.layers);
        client.loadShaders();
        NetworkRegistry.client = () -> client.mc.player;
        for (ServerLevel level : host.server.getAllLevels()) {
            level.clientSink = message -> client.inbox.add(new Object[]{level, message});
        }
        client.sync();
        host.afterTick = client::tick;
        client.registerVerbs();
        LOGGER.info("Client started: {} entity renderer(s), {} model layer(s), {} shader(s), {}", client.renderers.size(),
                client.layers.size(), client.shaders.size(), Frame.gl ? "GL " + GL11.glGetString(GL11.GL_RENDERER) : "no display: draws recorded without GL");
        LOGGER.info("Entity renderers for {}", client.renderers.keySet().stream().map(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type).toString()).sorted().toList());
        return client;
    }

    /** A hidden window with a GL 3.2 core context when DISPLAY is set; 0 (and no GL) otherwise or when it cannot be made. */
    private static long openWindow() {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) {
            return 0L;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "valtenex host client", 0L, 0L);
        if (window == 0L) {
            LOGGER.warn("No GL window could be made; draws are recorded without GL");
            return 0L;
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        Frame.gl = true;
        return window;
    }

    /** Posts RegisterShadersEvent (again on a resource reload) and hands each built shader to its callback. */
    private void loadShaders() {
        List<RegisterShadersEvent.Registration> old = List.copyOf(shaders);
        shaders.clear();
        ResourceProvider assets = id -> Optional.ofNullable(HostResources.bytes("assets/" + id.getNamespace() + "/" + id.getPath()))
                .map(bytes -> new Resource("mod_resources", bytes));
        for (ModContainer mod : ModLoader.loaded()) {
            mod.getEventBus().post(new RegisterShadersEvent(assets, shaders));
        }
        shaders.forEach(r -> r.onLoaded().accept(r.shader()));
        // The old shaders are closed only after the new ones have reached their callbacks, so no
        // callback is left holding a closed shader.
        old.forEach(r -> r.shader().close());
    }

    // --- ticks ---

    /** One client tick (after a server tick): the world copy (as the add-entity packets come first), queued payload work, entity ticks, the tick events, the player's movement; then a frame. While nobody is logged in only the count goes on (the game's client ticks with no world to update). */
    public void tick() {
        if (host.player() == null) {
            ticks++;
            return;
        }
        sync();
        NetworkRegistry.runWork(NetworkRegistry.CLIENT_WORK);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (Entity entity : mc.level.getAllEntities()) {
            if (entity == mc.player) entity.setOldPosAndRot();
            entity.tick();
        }
        mc.level.tickParticles();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        sendMovement();
        ticks++;
        // The game renders frames on their own schedule with a varying partial tick. Here exactly
        // one frame at 1.0 follows each tick, and only the frames verb renders in-between values.
        render(1.0F);
    }

    /** What the server sends each tick: the level (a new one after a dimension change), times, entities and their data, level messages, teleports. */
    private void sync() {
        ServerPlayer sp = host.player();
        ServerLevel source = sp.serverLevel();
        // This is true for a new server player, or for a position packet sent since the last sync.
        // Only then is the client player snapped to the server position; otherwise the client's
        // own movement stands.
        boolean moved = sp != serverPlayer || sp.connection.lastSent("minecraft:player_position") != lastTeleport;
        if (mc.level == null || mc.level.dimension() != source.dimension()) {
            setLevel(source);
            moved = true;
        }
        mc.level.setTimes(source.getGameTime(), source.getDayTime());
        LocalPlayer player = mc.player;
        if (player.getId() != sp.getId()) {
            mc.level.removeEntity(player);
            player.setId(sp.getId());
            mc.level.addFreshEntity(player);
        }
        if (sp != serverPlayer) player.getEntityData().assignValues(sp.getEntityData().getNonDefaultValues());
        if (moved) {
            player.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
            player.setDeltaMovement(Vec3.ZERO);
        }
        serverPlayer = sp;
        lastTeleport = sp.connection.lastSent("minecraft:player_position");
        player.setSpectator(sp.isSpectator());
        Set<Integer> live = new HashSet<>();
        for (Entity se : source.getAllEntities()) {
            live.add(se.getId());
            mirror(se);
        }
        deliverMessages(source);
        for (Entity ce : mc.level.getAllEntities()) {
            if (!live.contains(ce.getId()) && ce != player) {
                ce.remove(Entity.RemovalReason.DISCARDED);
                mc.level.removeEntity(ce);
            }
        }
    }

    /** Updates (or creates, with the same id and UUID) the client copy of a server entity: position, rotation, motion and changed synched data. */
    private void mirror(Entity se) {
        Entity ce = se == serverPlayer ? mc.player : mc.level.getEntity(se.getId());
        if (ce == null) {
            ce = se instanceof Player other ? new RemotePlayer(mc.level, other.getGameProfile()) : se.getType().create(mc.level);
            if (ce == null) return;
            ce.setId(se.getId());
            ce.setUUID(se.getUUID());
            ce.moveTo(se.getX(), se.getY(), se.getZ(), se.getYRot(), se.getXRot());
            ce.getEntityData().assignValues(se.getEntityData().getNonDefaultValues());
            // The full copy above already covers these values, so their dirty flags are cleared
            // here and the packDirty call below does not apply them a second time.
            se.getEntityData().packDirty();
            mc.level.addFreshEntity(ce);
        } else if (ce != mc.player) {
            ce.setOldPosAndRot();
            ce.setPos(se.getX(), se.getY(), se.getZ());
            ce.setYRot(se.getYRot());
            ce.setXRot(se.getXRot());
        }
        if (ce != mc.player) ce.setDeltaMovement(se.getDeltaMovement());
        if (ce instanceof LivingEntity cl && se instanceof LivingEntity sl && ce != mc.player) {
            cl.yBodyRot = sl.yBodyRot;
            cl.yHeadRot = sl.yHeadRot;
        }
        List<SynchedEntityData.DataValue<?>> dirty = se.getEntityData().packDirty();
        if (!dirty.isEmpty()) ce.getEntityData().assignValues(dirty);
    }

    private void deliverMessages(ServerLevel source) {
        List<Object[]> messages = List.copyOf(inbox);
        inbox.clear();
        for (Object[] m : messages) {
            if (m[0] != source) continue;
            if (m[1] instanceof ServerLevel.EntityEventSent e) {
                Entity ce = mc.level.getEntity(e.entityId());
                if (ce != null) ce.handleEntityEvent(e.event());
            } else if (m[1] instanceof ServerLevel.SoundSent s) {
                mc.level.playLocalSound(s.x(), s.y(), s.z(), s.sound(), s.source(), s.volume(), s.pitch(), false);
            } else if (m[1] instanceof ServerLevel.ParticlesSent p) {
                // Unlike the game's client, a count of 0 still spawns one particle with the
                // offsets used as Gaussian spread. The game's client would use them as a velocity
                // instead.
                for (int i = 0; i < Math.max(1, p.count()); i++) {
                    var r = mc.level.random;
                    mc.level.addParticle(p.particle(), p.x() + r.nextGaussian() * p.dx(), p.y() + r.nextGaussian() * p.dy(),
                            p.z() + r.nextGaussian() * p.dz(), r.nextGaussian() * p.speed(), r.nextGaussian() * p.speed(), r.nextGaussian() * p.speed());
                }
            }
        }
    }

    /** A new client level for the server level (the old one unloads), the player moved into it. */
    private void setLevel(ServerLevel source) {
        ClientLevel old = mc.level;
        if (old != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(old));
        }
        ClientLevel level = new ClientLevel(source, DimensionSpecialEffects.forType(source.dimensionType()));
        mc.level = level;
        if (mc.player == null) {
            mc.player = new LocalPlayer(level, host.player().getGameProfile());
        } else {
            mc.player.setLevel(level);
        }
        mc.player.setId(host.player().getId());
        level.addFreshEntity(mc.player);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        LOGGER.info("Client level {}", level.dimension().location());
    }

    /** What the movement packets carry: the client's position, rotation, ground and flying state go to the server player. */
    private void sendMovement() {
        LocalPlayer p = mc.player;
        ServerPlayer sp = host.player();
        // Skipped when the server player changed after this tick's sync, so a position is never
        // written onto a player it was not read from.
        if (sp != serverPlayer) return;
        sp.setPos(p.getX(), p.getY(), p.getZ());
        sp.setYRot(p.getYRot());
        sp.setXRot(p.getXRot());
        sp.setOnGround(p.onGround());
        sp.fallDistance = p.fallDistance;
        // The client's flying flag counts only if the server player may fly.
        sp.getAbilities().flying = p.getAbilities().flying && sp.getAbilities().mayfly;
    }

    // --- frames ---

    /** Renders one frame: sky, the level stages, entities, fog, then the HUD layers; each draw is recorded (see {@link Frame}). */
    public void render(float partialTick) {
        RenderSystem.replayQueue();
        frames++;
        ClientLevel level = mc.level;
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(mc.player, partialTick);
        Vec3 cam = camera.getPosition();
        Frame.begin(String.format(Locale.ROOT, "frame %d (client tick %d, partial %.2f) in %s, camera (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f, %dx%d%s",
                frames, ticks, partialTick, level.dimension().location(), cam.x, cam.y, cam.z, camera.getYRot(), camera.getXRot(),
                WIDTH, HEIGHT, Frame.gl ? "" : ", no GL"));
        float distance = mc.options.getEffectiveRenderDistance() * 16.0F;
        Matrix4f projection = mc.gameRenderer.getProjectionMatrix(WIDTH, HEIGHT, distance);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4f view = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity().mul(view);
        RenderSystem.applyModelViewMatrix();
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        DeltaTracker delta = runsNormally -> partialTick;
        DimensionSpecialEffects effects = level.effects();
        boolean foggy = effects.isFoggyAt(Mth.floor(cam.x), Mth.floor(cam.z));
        Vec3 fog = effects.getBrightnessDependentFogColor(DAY_FOG, 1.0F - level.getSkyDarken() / 11.0F);
        mc.getMainRenderTarget().clear((float) fog.x, (float) fog.y, (float) fog.z, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1, 1, 1, 1);

        Frame.stage("sky");
        Runnable skyFog = () -> FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, distance, foggy, partialTick);
        skyFog.run();
        if (!effects.renderSky(level, ticks, partialTick, new Matrix4f(modelView), camera, projection, foggy, skyFog)) {
            // The host draws no vanilla sky, so only this note shows it in the summary.
            Frame.note("vanilla " + effects.skyType() + " sky (not drawn by the host)");
        }
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, projection, delta, camera, frustum);
        Frame.stage("terrain");
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, distance, foggy, partialTick);
        for (RenderLevelStageEvent.Stage s : LEVEL_STAGES) stage(s, projection, delta, camera, frustum);
        Frame.stage("entities");
        mc.levelRenderer.renderEntities(level, camera, frustum, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, projection, delta, camera, frustum);
        Frame.stage("particles");
        Map<String, Integer> particles = new TreeMap<>();
        level.particles().forEach(p -> particles.merge(String.valueOf(p.type.getType()), 1, Integer::sum));
        Frame.note(level.particles().size() + " particle(s) " + particles);
        for (RenderLevelStageEvent.Stage s : LATE_STAGES) stage(s, projection, delta, camera, frustum);
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        renderGui(delta);
        Frame.stage("sounds");
        level.takeSounds().forEach(s -> Frame.note(s));
        Frame.end();
    }

    /** Posts a level stage with an identity pose (the camera rotation is in the model-view matrix); without GL, a mod's own GL call is reported once and skipped. */
    private void stage(RenderLevelStageEvent.Stage stage, Matrix4f projection, DeltaTracker delta, Camera camera, Frustum frustum) {
        Frame.stage(stage.toString().toUpperCase(Locale.ROOT));
        post(new RenderLevelStageEvent(stage, mc.levelRenderer, new PoseStack(), new Matrix4f(RenderSystem.getModelViewStack()),
                projection, ticks, delta, camera, frustum));
    }

    private void post(Event event) {
        try {
            NeoForge.EVENT_BUS.post(event);
        } catch (RuntimeException | Error e) {
            // With a GL context, failures propagate as they would in the game.
            if (Frame.gl) throw e;
            if (noGlWarned.add(Frame.stage())) LOGGER.warn("[{}] skipped without a GL context: {}", Frame.stage(), e.toString());
            Frame.note("a listener stopped without a GL context: " + e);
        }
    }

    /** The HUD (unless hidden): the hotbar, the hearts (when the player can be hurt), each layer's Post event. */
    private void renderGui(DeltaTracker delta) {
        Frame.stage("gui");
        if (mc.options.hideGui) {
            Frame.note("gui hidden");
            return;
        }
        int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, w, h, 0, 1000, 21000), VertexSorting.DISTANCE_TO_ORIGIN);
        GuiGraphics graphics = new GuiGraphics(w, h);
        graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/hotbar"), w / 2 - 91, h - 22, 182, 22);
        post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.HOTBAR, graphics, delta));
        LocalPlayer player = mc.player;
        if (!player.getAbilities().invulnerable && !player.isSpectator()) {
            // Only full hearts are drawn, so health 7 gives ceil(3.5) = 4 full hearts, where the
            // game shows 3 full and a half. Empty, absorption and the other HUD layers are not
            // drawn.
            int hearts = Mth.ceil(player.getHealth() / 2.0F);
            for (int i = 0; i < hearts; i++) {
                graphics.blitSprite(ResourceLocation.withDefaultNamespace("hud/heart/full"), w / 2 - 91 + i * 8, h - 39, 9, 9);
            }
        }
        post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.PLAYER_HEALTH, graphics, delta));
    }

    // --- console ---

    private void registerVerbs() {
        host.console.register("frames", "frames <n>  (renders n frames between this tick and the next)", (h, a) -> {
            int n = Integer.parseInt(a[0]);
            for (int i = 1; i <= n; i++) render(i / (float) n);
            return Frame.lastSummary();
        });
        host.console.register("frame", "frame  (the last frame's summary)", (h, a) -> Frame.lastSummary());
        host.console.register("cmd", "cmd <line>  (writes valtenex_cmd.txt and runs one tick)", (h, a) -> {
            Files.writeString(mc.gameDirectory.toPath().resolve("valtenex_cmd.txt"), String.join(" ", a));
            h.tick(1);
            return "command file read: " + !Files.exists(mc.gameDirectory.toPath().resolve("valtenex_cmd.txt"));
        });
        host.console.register("client", "client  (the client's level, player, entities and particles)", (h, a) -> String.format(Locale.ROOT,
                "client tick %d in %s: player #%d at (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f health %.1f; %d entities, %d particles; %d shaders; %s",
                ticks, mc.level.dimension().location(), mc.player.getId(), mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                mc.player.getYRot(), mc.player.getXRot(), mc.player.getHealth(), mc.level.getAllEntities().size(), mc.level.particles().size(),
                shaders.size(), Frame.gl ? "GL " + GL11.glGetString(GL11.GL_VERSION) : "no GL"));
    }
}
