/*
 * The same delete, info and play callbacks, each receiving a WeikeBean instead.
 */
package com.lordanor.wkb.hbtestlib.listener;

import com.lordanor.wkb.db.bean.WeikeBean;

public interface VideoOnClickListener {
    void onDeleteClick(WeikeBean weikeBean);

    void onInfoClick(WeikeBean weikeBean);

    void onPlay(WeikeBean weikeBean);
}
