/*
 * Holds one text with its author and grade details. The public fields carry the text's own
 * columns, and getFields lists their names. The private fields mirror values kept in Author and
 * Grade and are reached only through getters and setters. TypeSetter reads the title, dynasty,
 * preface, kind, content, translation, annotation and author name when it lays out a page.
 */
package net.calritix.widgets.anthology.model;

import java.lang.reflect.Field;

/**
 * 作品
 */
public class Article {

    // 课文名
    public String title;
    public String authorid;
    public String dynasty;
    // 简介
    public String preface;
    // 类型：诗、词、文
    public String kind;
    // 关联表grade
    public String gradeid;
    // 课文内容
    public String content;
    // 译文及注释
    public String translation;
    // 品析
    public String appreciation;
    // 简介
    public String introduce;
    // 排版
    public String typesetting;
    // 注释
    public String annotation;

    /**
     * Private, so getFields leaves it out; TypeSetter reads it through getAuthorName to build the
     * byline.
     */
    private String authorName;
    // 作者简介
    private String authorIntroduce;
    private String authorBirth;
    private String authorDeath;
    private String stage; // 阶段 小学 初中 高中 大学
    private String grade; // 类型 一年级 二年级


    /**
     * Reflection's getFields returns public fields only, so the result names the public columns
     * and none of the private author or grade fields. The instance exists only to reach the class,
     * and the array order is whatever reflection returns.
     */
    public static String[] getFields() {
        Article article = new Article();
        Field[] fields = article.getClass().getFields();
        String[] strings = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            strings[i] = fields[i].getName();
        }
        return strings;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIntroduce() {
        return authorIntroduce;
    }

    public String getAuthorBirth() {
        return authorBirth;
    }

    public String getAuthorDeath() {
        return authorDeath;
    }


    public String getStage() {
        return stage;
    }

    public String getGrade() {
        return grade;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorIntroduce(String authorIntroduce) {
        this.authorIntroduce = authorIntroduce;
    }

    public void setAuthorBirth(String authorBirth) {
        this.authorBirth = authorBirth;
    }

    public void setAuthorDeath(String authorDeath) {
        this.authorDeath = authorDeath;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
