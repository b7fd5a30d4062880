/*
 * Three callbacks (delete, info and play), each receiving the VideoDetailsBean that the user acted
 * on.
 */
package com.lordanor.wkb.hbtestlib.listener;

import com.lordanor.wkb.hbtestlib.model.VideoDetailsBean;

public interface VideoHbOnClickListener {
    void onDeleteClick(VideoDetailsBean videoDetailsBean);

    void onInfoClick(VideoDetailsBean videoDetailsBean);

    void onPlay(VideoDetailsBean videoDetailsBean);
}
