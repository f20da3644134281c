package com.valtenex.valtenex.client;

import host.Host;
import host.client.Frame;
import host.client.HostClient;
import host.server.HostServer;

import java.util.List;

import net.minecraft.client.server.IntegratedServer;

/** The host example's client for the client tests: the mod loaded, an integrated server and the client on it. */
public final class ClientTestHost {

    private ClientTestHost() {}

    /**
     * The mod is loaded as a client first, then the integrated server is created and the client
     * joins it. Every caller must stop the returned host.
     */
    public static HostServer start() {
        Host.load(true);
        HostServer host = HostServer.create(new IntegratedServer(HostServer.registryAccess()));
        HostClient.start(host);
        return host;
    }

    /** The last frame's draws with the shader (or render type) named, at the stage named. */
    public static List<Frame.Draw> draws(String stage, String shader) {
        // Stage and shader must both match exactly. Only the most recent frame is searched.
        return Frame.lastDraws().stream().filter(d -> d.stage().equals(stage) && d.shader().equals(shader)).toList();
    }
}
