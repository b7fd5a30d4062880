package wkb.core.export;

/**
 * Ordinals follow declaration order, so reordering changes their values.
 */
public enum Type {/** 图文课件 */ IMAGEPDF, /** 动态vppt */ ANIMPDF}
