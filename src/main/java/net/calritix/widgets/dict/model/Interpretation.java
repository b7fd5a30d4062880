/*
 * One part of speech and its meaning, filled in by Word's JSON parsing.
 */
package net.calritix.widgets.dict.model;

public class Interpretation {
    public String partOfSpeech;  // 词性
    public String semantic; // 语意
}
