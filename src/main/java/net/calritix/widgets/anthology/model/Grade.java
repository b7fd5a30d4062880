package net.calritix.widgets.anthology.model;

public class Grade {
    /**
     * Article.gradeid refers to this id but holds it as a String.
     */
    public int id;
    // 阶段 小学 初中 高中 大学
    public String stage;
    // 类型 一年级 二年级
    public String grade;
}
