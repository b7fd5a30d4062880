// Stand-in for AndroidSwipeLayout's Attributes (com.daimajia.swipe, not on Maven Central).
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        /** Several rows may stay swiped open at once. */
        Multiple
    }
}
