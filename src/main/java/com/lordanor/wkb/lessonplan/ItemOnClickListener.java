/*
 * Callback that receives the LFile of the tapped FileAdapter row.
 */
package com.lordanor.wkb.lessonplan;

public interface ItemOnClickListener {
    void onClick(LFile file);
}
