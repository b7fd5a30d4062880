/*
 * One example phrase and its translation, filled in by Word's JSON parsing.
 */
package net.calritix.widgets.dict.model;

public class Phrase {
    public String phrase; // 短句
    public String translation; // 翻译
}
