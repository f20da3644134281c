// Stand-in for net.minecraft.server.packs.resources.Resource (Minecraft 1.21.1), not the game's code: one file of a data pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final byte[] bytes;

    /**
     * The pack id is not kept, unlike the game's Resource.
     */
    public Resource(String packId, byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream open() {
        return new ByteArrayInputStream(bytes);
    }

    public BufferedReader openAsReader() {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
