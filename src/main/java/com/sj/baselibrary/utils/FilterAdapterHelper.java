/*
 * Maps each filter type to the drawable used as its preview thumbnail and to the string resource
 * used as its label. Both switches cover the same seven types and send every other type to the
 * original or no-filter resources.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

public class FilterAdapterHelper {

    public static int getThumb(FilterType type){
        // A null type throws here, because switching on a null enum raises NullPointerException.
        // Types not listed get the original-image thumbnail.
        switch (type){
            case TOON:
               return R.drawable.img_filter_toon;
            case SKETCH:
                return R.drawable.img_filter_sketch;
            case BLACKWHITE:
                return R.drawable.img_filter_black_white;
            case EMBOSS:
                return R.drawable.img_filter_emboss;
            case PIXELATION:
                return R.drawable.img_fliter_pixelation;
            case NEMUS:
                return R.drawable.img_filter_nemus;
            case GLASSBALL:
                return R.drawable.img_fliter_glassball;
            default:
                return R.drawable.filter_thumb_original;
        }
    }

    /**
     * Keep these cases in step with getThumb so that a filter's label and thumbnail match.
     * Unlisted types fall back to the no-filter name.
     */
    public static int getName(FilterType type){
        switch (type){
            case TOON:
                return R.string.filter_toon;
            case SKETCH:
                return R.string.filter_sketch;
            case BLACKWHITE:
                return R.string.filter_black_white;
            case EMBOSS:
                return R.string.filter_emboss;
            case PIXELATION:
                return R.string.filter_pixelation;
            case NEMUS:
                return R.string.filter_nemus;
            case GLASSBALL:
                return R.string.filter_glassball;
            default:
                return R.string.filter_none;
        }
    }
}
