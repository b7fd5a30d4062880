// Stand-in for LoopView's OnItemSelectedListener (com.weigan.loopview, a customised fork; not on
// Maven Central).
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(LoopView.IndexString item);
}
