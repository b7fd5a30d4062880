/*
 * Callbacks for play, info and delete actions on one video.
 */
package com.lordanor.wkb.testlib.listener;

import com.lordanor.wkb.db.bean.WeikeBean;

public interface VideoOnClickListener {
    void onPlay(WeikeBean video);

    void onInfoClick(WeikeBean video);

    void onDeleteClick(WeikeBean video);
}
