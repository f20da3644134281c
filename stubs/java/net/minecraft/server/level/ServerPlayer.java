// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1 with NeoForge hooks), not the game's code: the server side of a player: connection, game mode, permission level, teleport across levels, what it is shown.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    /** Entities this player watches; the server posts StartTracking when one is added. */
    public final Set<Entity> trackedEntities = new HashSet<>();
    private final MinecraftServer server;
    private final Deque<String> recentMessages = new ArrayDeque<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public int getPermissionLevel() {
        return server.getPlayerList().getPermissionLevel(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), position(), this, getPermissionLevel(), this::sendSystemMessage, false);
    }

    /** Sets the game mode and the abilities it gives; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities abilities = getAbilities();
        boolean creative = mode == GameType.CREATIVE;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || mode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        if (!abilities.mayfly) abilities.flying = false;
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Moves the player; into another level when target differs, posting PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
            trackedEntities.clear();
        }
        moveTo(x, y, z, yRot, xRot);
        setDeltaMovement(Vec3.ZERO);
        fallDistance = 0.0F;
        connection.sent("minecraft:player_position", position());
        if (target != from) {
            target.addNewPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
    }

    /** A chat line shown to this player (printed on the host console). */
    public void sendSystemMessage(Component message) {
        // The game sends this to the client as a chat packet; this stub only prints it and keeps
        // it in recentMessages.
        show("[chat] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        show((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** The last lines this player was shown, oldest first. */
    public List<String> recentMessages() {
        synchronized (recentMessages) {
            return List.copyOf(recentMessages);
        }
    }

    private void show(String line) {
        synchronized (recentMessages) {
            if (recentMessages.size() == 64) recentMessages.removeFirst();
            recentMessages.addLast(line);
        }
        System.out.println(line);
    }
}
