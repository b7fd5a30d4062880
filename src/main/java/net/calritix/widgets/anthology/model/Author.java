/*
 * Plain record of a writer: id, name, dynasty, birth and death years, and biography.
 */
package net.calritix.widgets.anthology.model;

/**
 * 作者
 */
public class Author  {

    public int id;
    // 作者名
    public String name;
    public String dynasty;
    // 出生年
    public String birth;
    // 逝世年
    public String death;
    // 作者简介
    public String introduce;
}
