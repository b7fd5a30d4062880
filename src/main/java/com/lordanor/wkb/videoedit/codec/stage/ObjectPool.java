package com.lordanor.wkb.videoedit.codec.stage;

/**
 * A pool that hands out instances and takes them back
 */
public interface ObjectPool<T> {

    /**
     * Acquire instance from pool
     *
     * @return instance
     */
    T acquire();

    /**
     * Release instance to the pool
     *
     * @param res instance
     */
    void release(T res);

}
