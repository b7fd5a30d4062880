/*
 * Defines a type code that separates color options from more-action options.
 */
package com.lordanor.wkb.live.bean;

public interface ILiveActionOption {
    int TYPE_COLOR = 0;
    int TYPE_MORE = 1;

    int getType();
}
