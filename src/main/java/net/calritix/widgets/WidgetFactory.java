/*
 * Maps a widget type string to a new instance of the matching Widget subclass.
 */
package net.calritix.widgets;

import android.content.Context;

import net.calritix.widgets.anthology.AnthologyView;
import net.calritix.widgets.periodic.PeriodicView;
import net.calritix.widgets.phonetic.PhoneticView;
import net.calritix.widgets.pinyin.PinyinView;
import net.calritix.widgets.planet.PlanetView;

public class WidgetFactory {

    public static Widget createWidget(Context mcontext, String type) {
        Widget result = null;
        // Switching on a String throws NullPointerException for a null type; an unknown type
        // returns null, so callers must check the result.
        switch (type) {
            case Widget.PERIODIC:
                result = new PeriodicView(mcontext);
                break;
            case Widget.PHONETIC:
                result = new PhoneticView(mcontext);
                break;
            case Widget.ANTHOLOGY:
                result = new AnthologyView(mcontext);
                break;
            case Widget.PLANET:
                result = new PlanetView(mcontext);
                break;
            case Widget.PINYIN:
                result = new PinyinView(mcontext);
                break;
            default:
                break;
        }
        return result;
    }
}
