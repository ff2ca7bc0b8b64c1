/*
 * Page transformer that scales each page from 1 down to 0.85 and fades it from 1 down to 0.5 as
 * its offset from the centre grows to one page width. For position 0.5 the scale is 0.925 and the
 * alpha 0.75; a 1000-pixel page moves 37.5 pixels back toward the centre. Pages more than a full
 * page away are fully transparent.
 */
package com.youdao.hanyu.com.youdao.hanyu.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages shrink and fade as they leave the centre of the pager. */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped at 1 so pages far off screen stop shrinking at MIN_SCALE rather than turning
        // negative.
        float away = Math.min(1f, Math.abs(position));
        float scale = 1 - (1 - MIN_SCALE) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(Math.abs(position) > 1 ? 0f : 1 - (1 - MIN_ALPHA) * away);
        // pull the shrunk page back towards the centre by half the width it lost
        page.setTranslationX(-Math.signum(position) * page.getWidth() * (1 - scale) / 2);
    }
}
