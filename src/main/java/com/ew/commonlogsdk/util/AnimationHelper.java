package com.ew.commonlogsdk.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static Animation loadAnimationByName(Context context, String name) {
        return AnimationUtils.loadAnimation(context, getAnimResId(context, name));
    }

    private static int getAnimResId(Context context, String name) {
        return ResourceUtils.getAnimId(context, name);
    }

    /**
     *  create a shake animation
     */
    public static Animation createShakeAnimation(int cycles) {
        // CycleInterpolator swings the 10 px shift both ways, from -10 to +10 px. With 5 cycles
        // over 500 ms, that gives five 100 ms cycles.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(cycles));
        shake.setDuration(500);
        return shake;
    }
}
