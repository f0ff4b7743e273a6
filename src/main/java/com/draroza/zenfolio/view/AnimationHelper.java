package com.draroza.zenfolio.view;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations shared by the forms.
 */
public class AnimationHelper {

    /**
     * A short horizontal shake of each view, the sign of a field that needs the user's attention.
     */
    public static void shakeViews(Context context, View[] views) {
        final float distance = 8 * context.getResources().getDisplayMetrics().density;
        for (View view : views) {
            TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
            shake.setDuration(400);
            shake.setInterpolator(new CycleInterpolator(3));
            view.startAnimation(shake);
        }
    }
}
