/*
 * Reports entity binding results through callbacks without storing any binding, and looks up
 * entities by UUID in a cube around a fixed home block position in the given level.
 */
package com.TallaRen.utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 实体绑定器 - 处理实体的绑定和解绑定逻辑
 */
public class EntityBinder {
    /**
     * May be null; findEntityByUUID then returns null.
     */
    private final Level level;
    private final BlockPos homeBlockPos;

    public EntityBinder(Level level, BlockPos homeBlockPos) {
        this.level = level;
        this.homeBlockPos = homeBlockPos;
    }

    /**
     * 绑定回调接口
     */
    public interface BindCallback {
        void onSuccess(UUID entityUUID, String entityName);

        void onError(String message);
    }

    /**
     * 解绑定回调接口
     */
    public interface UnbindCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * 绑定实体
     */
    public void bindEntity(Entity entity, BindCallback callback) {
        // The callback is called unconditionally, so it must be non-null.
        if (entity == null) {
            callback.onError("Entity is null");
            return;
        }

        UUID entityUUID = entity.m_20148_();
        String entityName = entity.m_7755_().getString();

        // Only reads the UUID and the name string from m_7755_ and passes them on; nothing is kept
        // in this object.
        callback.onSuccess(entityUUID, entityName);
    }

    /**
     * 解绑定实体
     */
    public void unbindEntity(UUID entityUUID, UnbindCallback callback) {
        // onSuccess is called for any non-null UUID, whether or not the lookup below finds an
        // entity.
        if (entityUUID == null) {
            callback.onError("Entity UUID is null");
            return;
        }

        // 查找实体
        findEntityByUUID(entityUUID);
        callback.onSuccess();
    }

    /**
     * 根据UUID查找实体
     */
    public Entity findEntityByUUID(UUID entityUUID) {
        if (level == null || entityUUID == null)
            return null;

        // 在指定范围内查找实体
        double searchRadius = 256.0;
        for (Entity entity : level.m_45933_(null,
                new AABB(
                        homeBlockPos.m_123341_() - searchRadius,
                        homeBlockPos.m_123342_() - searchRadius,
                        homeBlockPos.m_123343_() - searchRadius,
                        homeBlockPos.m_123341_() + searchRadius,
                        homeBlockPos.m_123342_() + searchRadius,
                        homeBlockPos.m_123343_() + searchRadius))) {
            if (entity.m_20148_().equals(entityUUID)) {
                return entity;
            }
        }

        return null;
    }
}
