/*
 * Mutable holder for one string key and one string value, both null until set by the setters or
 * the two-argument constructor.
 */
package com.lordanor.wkb.digitaltablet.model;

/**
 * 键值对
 */

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(){

    }

    public KeyValuePair(String key,String value){
        this.key=key;
        this.value=value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
