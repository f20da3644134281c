package com.valtenex.valtenex.bootstrap;

import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackEvent;
import com.valtenex.valtenex.core.attack_mode.charged_attack.ChargedAttackManager;

import net.neoforged.bus.api.IEventBus;

/** Subscribes the mod's internal listeners to the internal bus. */
public final class EventWiring {
    private EventWiring() {}

    /**
     * Listeners are added only here, so ChargedAttackEvent reaches ChargedAttackManager only once
     * this has run on the bus it is posted to.
     */
    public static void register(IEventBus bus)
    {
        // Internal listeners join here as their systems come in.
        bus.addListener(ChargedAttackEvent.class, ChargedAttackManager::onChargedAttack);
    }
}
