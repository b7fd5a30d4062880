package app.dialog;

import android.content.Context;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

/**
 * Loads an animation resource whose root is a set. An id taken from AnimRes is looked up by its
 * name in the generated R.anim, since AnimRes keeps fixed numbers that need not match the build.
 */
public class AnimationLoader {

    public static AnimationSet loadAnimation(Context context, int id) {
        return (AnimationSet) AnimationUtils.loadAnimation(context, resolve(id));
    }

    private static int resolve(int id) {
        try {
            for (Field field : AnimRes.class.getFields()) {
                if (field.getInt(null) == id) {
                    return com.lordanor.wkb.R.anim.class.getField(field.getName()).getInt(null);
                }
            }
        } catch (NoSuchFieldException e) {
            // no anim of that name in this build: use the id as given
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }
}
