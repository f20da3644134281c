package com.valtenex.valtenex.core.entity.construct;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration coordinator that accumulates {@link IConstructRegistry}
 * callbacks and runs them when {@link #executeRegistries()} is called.
 */
public class ConstructTypeRegistry {
    // 注册器 - 存储所有注册回调
    private static final List<IConstructRegistry> REGISTRIES = new ArrayList<>();

    /**
     * Registration order is the order executeRegistries runs callbacks; the list is not
     * synchronized.
     */
    public static void register(IConstructRegistry registry) {
        REGISTRIES.add(registry);
    }

    /**
     * 执行所有收集到的注册任务
     */
    public static void executeRegistries() {
        // Calling this twice runs every callback again, because nothing is removed after running.
        for (IConstructRegistry registry : REGISTRIES) {
            registry.register();
        }
    }

    // 单个构造体的注册回调接口
    public interface IConstructRegistry {
        void register();
    }
}
