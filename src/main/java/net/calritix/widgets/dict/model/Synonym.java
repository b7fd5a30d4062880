/*
 * One synonym group with its word type, translation and synonym words, built by Word.
 */
package net.calritix.widgets.dict.model;

import java.util.List;

public class Synonym {
    public String wordType; // 词型
    public String translation; // 翻译
    public List<String> synonyms; // 同义词
}
