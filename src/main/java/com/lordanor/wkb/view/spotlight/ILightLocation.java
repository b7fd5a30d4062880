/*
 * Tests points against the pull area and places the light for a screen width.
 */
package com.lordanor.wkb.view.spotlight;

public interface ILightLocation
{
    boolean isPointInPullArea(int x, int y);

    int getLightBottom(int screenWidth);

    int getLightLeft(int screenWidth);
}
