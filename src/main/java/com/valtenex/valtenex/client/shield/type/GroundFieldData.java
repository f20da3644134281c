package com.valtenex.valtenex.client.shield.type;

import com.valtenex.valtenex.network.packet.SyncShieldPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * Per-item field states of one owner, keyed by item id and fed from shield sync states. A state
 * eases toward its item's synced size and level; an item missing from an update fades out and is
 * dropped once invisible.
 */
public abstract class GroundFieldData {

    final Map<String, State> statesByItem = new HashMap<>();

    /** The item's field radius; items without one carry no state here. */
    abstract double radius(SyncShieldPayload.ItemShieldState item);

    /** The item's level, 0 to 1: siphon stacks or amplifier charge. */
    abstract float level(SyncShieldPayload.ItemShieldState item);

    void apply(List<SyncShieldPayload.ItemShieldState> items) {
        // Marks every state absent first. Any item not marked again below starts fading on the
        // next tick and is not removed at once.
        statesByItem.values().forEach(state -> state.present = false);
        for (SyncShieldPayload.ItemShieldState item : items) {
            double radius = radius(item);
            // A radius of 0 or less means no field. The item is not marked present, so an existing
            // state fades out.
            if (radius <= 0.0) {
                continue;
            }
            // Duplicate item ids in one list share one state, and the last entry wins.
            State state = statesByItem.computeIfAbsent(item.itemId, id -> new State());
            state.present = true;
            // Stored as a diameter: radius 3 gives a size of 6.
            state.targetSize = radius * 2.0;
            state.targetLevel = Mth.clamp(level(item), 0.0F, 1.0F);
            // Damaging auras glow warm, every other field cool.
            state.shade = item.auraDamaging ? 0xFF7A3C : 0x5FD4FF;
        }
    }

    void age() {
        // Advances every state by one tick and drops those that report themselves finished.
        statesByItem.values().removeIf(State::tickAndFinished);
    }

    public static final class State implements ShieldGroundRenderer.Layer {
        /**
         * A new state starts present with alpha, size and level at 0, so it grows in from nothing.
         */
        private boolean present = true;
        private double size, prevSize, targetSize;
        private float alpha, prevAlpha, level, prevLevel, targetLevel, phase, prevPhase;
        private int shade;

        /**
         * One tick: fades in over 5 ticks while present or out over 8, eases size and level toward
         * the synced values and turns the phase faster at higher levels. True once faded out.
         */
        boolean tickAndFinished() {
            // The previous values are saved first so the partial-tick getters interpolate between
            // the last two ticks.
            prevSize = size;
            prevAlpha = alpha;
            prevLevel = level;
            prevPhase = phase;
            alpha = Mth.clamp(alpha + (present ? 0.2F : -0.125F), 0.0F, 1.0F);
            // Closes 30% of the gap each tick. Growing from 0 toward 6, the size goes 1.8, then
            // 3.06, and so on.
            size += (targetSize - size) * 0.3;
            level += (targetLevel - level) * 0.3F;
            // Adds 0.05 per tick at level 0 and 0.15 at level 1; the phase is never wrapped.
            phase += 0.05F + 0.1F * level;
            // Requiring prevAlpha at 0 as well keeps the state one more tick, so the interpolated
            // alpha reaches 0 before removal.
            return !present && alpha <= 0.0F && prevAlpha <= 0.0F;
        }

        @Override
        public double alpha(float partial) {
            return Mth.lerp(partial, prevAlpha, alpha);
        }

        @Override
        public double size(float partial) {
            return Mth.lerp(partial, prevSize, size);
        }

        @Override
        public int shade() {
            return shade;
        }

        @Override
        public float intensity(float partial) {
            return Mth.lerp(partial, prevLevel, level);
        }

        @Override
        public float phase(float partial) {
            return Mth.lerp(partial, prevPhase, phase);
        }

        /** The amplifier's charge, 0 to 1. */
        public double progress(float partial) {
            return intensity(partial);
        }
    }
}
