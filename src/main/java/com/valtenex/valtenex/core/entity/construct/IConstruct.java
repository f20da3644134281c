package com.valtenex.valtenex.core.entity.construct;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * 构装体实例：由建造器创建，生成自己的实体并产出存档数据。
 */
public interface IConstruct {

    /** Spawns the construct's entity in the owner's level. */
    void spawn();

    /** The spawned entity's UUID, or null while nothing was spawned. */
    @Nullable
    UUID getEntityUUID();

    /**
     * Called only with the non-null UUID returned by getEntityUUID.
     */
    ConstructData createData(UUID entityUUID);
}
