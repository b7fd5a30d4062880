/*
 * Declares one contract: implementers return an int from classHashCode().
 */
package com.lordanor.wkb.interf;

/**
 * 添加notice的基类
 */
public interface BaseNoticeView {
	public int classHashCode();
}
