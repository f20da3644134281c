/*
 * Immutable event carrying a charge phase and the server player; ChargedAttackManager posts
 * STARTED, and its onChargedAttack listener acts only on RELEASED, clearing that player's charge
 * state.
 */
package com.valtenex.valtenex.core.attack_mode.charged_attack;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/** 蓄力攻击事件，发布在 GyBuses.INTERNAL 上。 */
public class ChargedAttackEvent extends Event {
    /**
     * STARTED is posted only after the start tick is stored and the player's previously tracked
     * charge is removed.
     */
    public enum Type {
        STARTED,
        RELEASED
    }

    private final Type type;
    private final ServerPlayer player;

    public ChargedAttackEvent(Type type, ServerPlayer player) {
        this.type = type;
        this.player = player;
    }

    public Type getType() {
        return type;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
