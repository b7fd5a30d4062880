/*
 * Holds one dictionary row as raw strings and turns three of them into typed lists. DictUtil fills
 * the five public String fields by reflection, one per table column. prepare() then parses the
 * interpretation, phrase and synonym strings, each a JSON array text, into Interpretation, Phrase
 * and Synonym lists. The list getters return null until prepare() has run, and WordCard calls
 * prepare() before reading them.
 */
package net.calritix.widgets.dict.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Word {
    public String word;
    public String interpretation;
    public String phonetic; // 音标
    public String phrase; // 短句
    public String synonym;

    private List<Interpretation> interpretations;
    private List<Phrase> phrases;
    private List<Synonym> synonyms;

    /**
     * DictUtil uses these names both as the columns to read and as the fields to set, so every
     * public field must match a column of the Words table, and adding a public field adds a column
     * read.
     */
    public static String[] getFields() {
        Word model = new Word();
        Field[] fields = model.getClass().getFields();
        String[] columns = new String[fields.length];
        for (int i=0; i<fields.length; i++) columns[i] = fields[i].getName();
        return columns;
    }

    /**
     * Spaces out semicolons, then wraps the bare array as {"value":...} so it can be read through
     * JSONObject. For example, [{"PartOfSpeech":"n.","Semantic":"a;b"}] yields one Interpretation
     * with semantic "a; b". A missing key leaves that member null.
     */
    private void prepareInterpretations() throws JSONException {
        interpretation = interpretation.replaceAll(";", "; "); // 处理分号
        interpretation = interpretation.replaceAll("——", "..."); // 处理省略号
        interpretations = new ArrayList<>();
        interpretation = String.format("{\"value\":%s}", interpretation);
        JSONObject interpretationJson = new JSONObject(interpretation);
        JSONArray interpreArray = interpretationJson.getJSONArray("value");
        for (int i=0,length=interpreArray.length(); i<length; ++i) {
            Interpretation interpretation = new Interpretation();
            JSONObject dic = interpreArray.getJSONObject(i);
            if (dic.has("PartOfSpeech")) interpretation.partOfSpeech = dic.getString("PartOfSpeech");
            if (dic.has("Semantic")) interpretation.semantic = dic.getString("Semantic");
            interpretations.add(interpretation);
        }
    }

    private void preparePhrases() throws JSONException {
        phrase = phrase.replaceAll(";", "; "); // 处理分号
        phrase = phrase.replaceAll("——", "..."); // 处理省略号
        phrases = new ArrayList<>();
        phrase = String.format("{\"value\":%s}", phrase);
        JSONObject phraseJson = new JSONObject(phrase);
        JSONArray interpreArray = phraseJson.getJSONArray("value");
        for (int i=0,length=interpreArray.length(); i<length; ++i) {
            Phrase phrase = new Phrase();
            JSONObject dic = interpreArray.getJSONObject(i);
            if (dic.has("Phrase")) phrase.phrase = dic.getString("Phrase");
            if (dic.has("Translation")) phrase.translation = dic.getString("Translation");
            phrases.add(phrase);
        }
    }

    private void prepareSynonyms() throws JSONException {
        synonym = synonym.replaceAll(";", "; "); // 处理分号
        synonym = synonym.replaceAll("——", "..."); // 处理省略号
        synonyms = new ArrayList<>();
        synonym = String.format("{\"value\":%s}", synonym);
        JSONObject synonymJson = new JSONObject(synonym);
        JSONArray interpreArray = synonymJson.getJSONArray("value");
        for (int i=0,length=interpreArray.length(); i<length; ++i) {
            Synonym synonym = new Synonym();
            JSONObject dic = interpreArray.getJSONObject(i);
            if (dic.has("WordType")) synonym.wordType = dic.getString("WordType");
            if (dic.has("Translation")) synonym.translation = dic.getString("Translation");
            // Each Synonym gets a list even when the Synonyms key is absent, so its synonyms
            // member is never null after parsing.
            List<String> synonyms = new ArrayList<>();
            if (dic.has("Synonyms")) {
                JSONArray synonymArray = dic.getJSONArray("Synonyms");
                for (int j=0,l=synonymArray.length(); j<l; ++j) {
                    synonyms.add(synonymArray.getString(j));
                }
            }
            synonym.synonyms = synonyms;
            this.synonyms.add(synonym);
        }
    }

    public List<Interpretation> getInterpretation() {
        return interpretations;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public List<Phrase> getPhrase() {
        return phrases;
    }

    public List<Synonym> getSynonym() {
        return synonyms;
    }

    public String getWord() {
        return word;
    }

    /**
     * All three raw fields must be non-null JSON array text, since each is dereferenced. Each step
     * overwrites its raw field with the wrapped form, so prepare() works only once per Word: on a
     * second call getJSONArray finds an object and throws.
     */
    public void prepare() throws JSONException {
        prepareInterpretations();
        preparePhrases();
        prepareSynonyms();
    }
}
