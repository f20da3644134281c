/*
 * Lists four attribute calculation stages. Each supports check returns true only for its own
 * constant, and POST_ADD has no matching check.
 */
package com.valtenex.valtenex.core.attribute;

/**
 * 属性类型枚举。
 */
public enum AttributeType {

    /** 基础属性段（BASE stage） */
    BASE,

    /** 百分比属性段（PERCENT stage） */
    PERCENT,

    /** 独立乘法属性段（INDEPENDENT_MULTIPLY stage） */
    INDEPENDENT_MULTIPLY,

    /** 后置加成属性段（POST_ADD stage） */
    POST_ADD;

    /** 此类型是否为基础属性段 */
    public boolean supportsBase() {
        return this == BASE;
    }

    public boolean supportsPercent() {
        return this == PERCENT;
    }

    public boolean supportsIndependent() {
        return this == INDEPENDENT_MULTIPLY;
    }
}
