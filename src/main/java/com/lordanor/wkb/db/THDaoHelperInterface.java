package com.lordanor.wkb.db;

import java.util.List;

/**
 * Common operations of the DAO helpers: each helper wraps one greenDAO DAO and casts the generic
 * argument to its own entity.
 */
public interface THDaoHelperInterface {

    <T> void addData(T data);

    void deleteData(long id);

    <T> void update(T data);

    List getAllData();

    Object getDataById(long id);

    void deleteAll();

    long getTotalCount();

    boolean hasKey(long id);
}
