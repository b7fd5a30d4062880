/*
 * Abstract question contract that exposes its correct answer, identifier and type as strings.
 */
package com.lordanor.wkb.db.bean;

public abstract class BaseQuestion {

    public abstract String getCorrect();

    public abstract String getQuestid();

    public abstract String getType();


}
