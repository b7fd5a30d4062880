/*
 * A Pinyin subclass adding a one-argument measure that does nothing.
 */
package net.calritix.widgets.pinyin.typesetting;

import net.calritix.widgets.pinyin.model.Pinyin;

/**
 * 拼音卡片
 * <p/>
 */
public class PinyinCard extends Pinyin {
    public void measure(float pageWidth) {

    }
}
