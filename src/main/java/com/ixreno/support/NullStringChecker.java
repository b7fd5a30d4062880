/*
 * Returns the input unchanged unless it equals the mutable emptyValue, in which case a literal
 * empty string comes back; null input throws NullPointerException.
 */
package com.ixreno.support;

public class NullStringChecker {

    public static String emptyValue = "";
    public static  String defaultValue = "";

    public static String checkValue(String valueIn) {
        if(valueIn.equals(emptyValue))
            return "";
        else
            return valueIn;
    }
}
