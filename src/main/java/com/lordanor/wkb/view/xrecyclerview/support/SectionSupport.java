package com.lordanor.wkb.view.xrecyclerview.support;

/**
 * Tells a SectionAdapter the section each item belongs to and how a section header looks.
 */
public interface SectionSupport<T> {
    int sectionHeaderLayoutId();

    int sectionTitleTextViewId();

    String getTitle(T t);
}
