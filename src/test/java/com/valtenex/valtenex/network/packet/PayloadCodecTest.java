/*
 * Encodes each payload into a fresh buffer, decodes it back and checks that it is equal, that no
 * bytes are left over and that a channel is registered for its type. SyncShieldPayload is compared
 * field by field, including its shield state round trip through Visual. Both amplifier-link
 * readers, the stream codec and AmplifierLinksMessage, must reject seven links or a link of five
 * lines, yet read back a valid message.
 */
package com.valtenex.valtenex.network.packet;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J27: every payload is registered and crosses its codec intact; the amplifier-link decoders reject out-of-range counts. */
class PayloadCodecTest {

    /**
     * An unpooled buffer carrying the host's registry access, for codecs that need registries.
     */
    private static RegistryFriendlyByteBuf buf() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), HostServer.registryAccess());
    }

    /**
     * Zero readable bytes after decoding means the decoder read exactly what the encoder wrote.
     * The channel check passes false only for ArchitectSelfDestructPayload, the one payload sent
     * from the client in these tests.
     */
    private static <T extends CustomPacketPayload> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = buf();
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), payload.type().id() + " reads what it writes");
        assertTrue(NetworkRegistry.hasChannel(payload.type(), !(payload instanceof ArchitectSelfDestructPayload)));
        return copy;
    }

    /**
     * Relies on the payload's equals to compare the decoded copy with the original.
     */
    private static <T extends CustomPacketPayload> void same(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        assertEquals(payload, roundTrip(codec, payload));
    }

    @Test
    void payloadsRoundTripAndLinkDecodersHaveLimits() {
        Host.load(Launch.isClient());
        same(DroneBeamPayload.STREAM_CODEC, new DroneBeamPayload(1, 2, 3, 0, 0, 1, 15.0F, 6, true));
        same(ShieldBreakBurstPayload.STREAM_CODEC, new ShieldBreakBurstPayload(7, 1, 2, 3, -0.5, 0, 0.5, 42, -99));
        same(ChargedAttackSyncPayload.STREAM_CODEC, new ChargedAttackSyncPayload(0.75));
        same(ShieldRingPayload.STREAM_CODEC, new ShieldRingPayload(5, 1.2, new Vec3(0, 1, 0), 0, true, false));
        same(SiphonInfallPayload.STREAM_CODEC, new SiphonInfallPayload(1, 2, new Vec3(1, 2, 3), new Vec3(4, 5, 6), 1.5F));
        same(ProjectileScalePayload.STREAM_CODEC, new ProjectileScalePayload(3, 0.5F));
        same(SimulatedExplosionPayload.STREAM_CODEC, new SimulatedExplosionPayload(new Vec3(1, 2, 3), 2.2F));
        same(ArchitectSelfDestructPayload.STREAM_CODEC, new ArchitectSelfDestructPayload());
        same(AmplifierLinksPayload.STREAM_CODEC, new AmplifierLinksPayload(4, List.of(new AmplifierLinksPayload.Link(9, 4))));
        ShieldDecalsPayload.Visual visual = new ShieldDecalsPayload.Visual("minecraft:stick", true, 2, 0.5F, 4, 6, 8);
        same(ShieldDecalsPayload.STREAM_CODEC, new ShieldDecalsPayload(UUID.randomUUID(), 3, List.of(visual)));

        // Checked field by field, the int array with assertArrayEquals; maxShield is given as 20
        // and must read back as 20.0.
        SyncShieldPayload sync = roundTrip(SyncShieldPayload.STREAM_CODEC,
                new SyncShieldPayload(12.5, 20, List.of(visual.asItemState()), new int[]{4, 8}));
        assertEquals(12.5, sync.currentShield());
        assertEquals(20.0, sync.maxShield());
        // The visual turned into an item state and back through Visual.from must equal the
        // original.
        assertEquals(visual, ShieldDecalsPayload.Visual.from(sync.shieldStates().get(0)));
        assertArrayEquals(new int[]{4, 8}, sync.protectedEntityIds());

        // Seven links, then a link of five lines: both refused by either decoder.
        List<AmplifierLinksPayload.Link> seven = List.of(new AmplifierLinksPayload.Link(1, 1), new AmplifierLinksPayload.Link(2, 1),
                new AmplifierLinksPayload.Link(3, 1), new AmplifierLinksPayload.Link(4, 1), new AmplifierLinksPayload.Link(5, 1),
                new AmplifierLinksPayload.Link(6, 1), new AmplifierLinksPayload.Link(7, 1));
        // Seven links is more than the six allowed, and five lines exceeds the limit for a link;
        // the encoder writes both, and only decoding must fail.
        for (AmplifierLinksPayload bad : List.of(new AmplifierLinksPayload(1, seven),
                new AmplifierLinksPayload(1, List.of(new AmplifierLinksPayload.Link(2, 5))))) {
            RegistryFriendlyByteBuf b = buf();
            AmplifierLinksPayload.STREAM_CODEC.encode(b, bad);
            assertThrows(DecoderException.class, () -> AmplifierLinksPayload.STREAM_CODEC.decode(b));
            // The same bad data, rebuilt link by link as an AmplifierLinksMessage on a plain
            // buffer, must also fail on read.
            FriendlyByteBuf old = buf();
            new AmplifierLinksMessage(bad.ownerId(), bad.links().stream()
                    .map(l -> new AmplifierLinksMessage.Link(l.targetId(), l.lines())).toList()).toBytes(old);
            assertThrows(DecoderException.class, () -> AmplifierLinksMessage.read(old));
        }
        // A message within limits, one link of four lines, must read back equal.
        FriendlyByteBuf old = buf();
        new AmplifierLinksMessage(4, List.of(new AmplifierLinksMessage.Link(9, 4))).toBytes(old);
        assertEquals(new AmplifierLinksMessage(4, List.of(new AmplifierLinksMessage.Link(9, 4))), AmplifierLinksMessage.read(old));
    }
}
