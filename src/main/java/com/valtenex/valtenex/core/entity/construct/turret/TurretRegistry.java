/*
 * Plugs the turret construct types into the construct type registry by delegating to
 * TurretConstructTypes.
 */
package com.valtenex.valtenex.core.entity.construct.turret;

import com.valtenex.valtenex.core.entity.construct.ConstructTypeRegistry;

/**
 * 炮台类型注册器
 */
public class TurretRegistry implements ConstructTypeRegistry.IConstructRegistry {

    @Override
    public void register() {
        TurretConstructTypes.register();
    }
}
