/*
 * Static lookup between FilterType constants and filter objects. getFilter builds a new filter for
 * a type, and getFilterType recovers the type from an instance through instanceof tests.
 * getFilterGroup wraps DefaultFilterGroup, and getIndex returns the FilterIndex category recorded
 * by the static block. Its only state is the index map, which is filled once when the class loads
 * and only read afterwards.
 */
package com.valdelix.baselibrary.egl.manager;

import static com.valdelix.baselibrary.egl.filter.type.FilterType.*;

import com.valdelix.baselibrary.egl.filter.advanced.EmbossFilter;
import com.valdelix.baselibrary.egl.filter.advanced.GlassBallFilter;
import com.valdelix.baselibrary.egl.filter.advanced.NemusFilter;
import com.valdelix.baselibrary.egl.filter.advanced.PixelationFilter;
import com.valdelix.baselibrary.egl.filter.advanced.SwirlFilter;
import com.valdelix.baselibrary.egl.filter.advanced.ToonFilter;
import com.valdelix.baselibrary.egl.filter.advanced.WatermarkFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.beauty.BeautyFilter;
import com.valdelix.baselibrary.egl.filter.color.AnitqueFilter;
import com.valdelix.baselibrary.egl.filter.color.BlackWhiteFilter;
import com.valdelix.baselibrary.egl.filter.color.CalmFilter;
import com.valdelix.baselibrary.egl.filter.color.CoolFilter;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.color.EmeraldFilter;
import com.valdelix.baselibrary.egl.filter.color.EvergreenFilter;
import com.valdelix.baselibrary.egl.filter.color.FairyTaleFilter;
import com.valdelix.baselibrary.egl.filter.color.HealthyFilter;
import com.valdelix.baselibrary.egl.filter.color.LatteFilter;
import com.valdelix.baselibrary.egl.filter.color.NostalgiaFilter;
import com.valdelix.baselibrary.egl.filter.color.RomanceFilter;
import com.valdelix.baselibrary.egl.filter.color.SketchFilter;
import com.valdelix.baselibrary.egl.filter.color.SplitScreenFilter;
import com.valdelix.baselibrary.egl.filter.color.SunsetFilter;
import com.valdelix.baselibrary.egl.filter.core.DefaultFilterGroup;
import com.valdelix.baselibrary.egl.filter.type.FilterIndex;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

import java.util.HashMap;

public final class FilterManager {
    /**
     * Filled in the static block below. Every type except NONE maps to ColorIndex, and getIndex
     * falls back to NoneIndex for any key without an entry.
     */
    private static HashMap<FilterType, FilterIndex> mIndexMap = new HashMap<>();
    private FilterManager() {
    }
    /**
     * Each call builds a fresh instance that the caller owns and must release. Some constructors,
     * such as WatermarkFilter's, make GL calls, so a GL context must be current. A null filterType
     * throws NullPointerException from the switch on the enum.
     */
    public static AFilter getFilter(FilterType filterType) {
        switch (filterType) {
            case ANTIQUE:
                return new AnitqueFilter();
            case BLACKWHITE:
                return new BlackWhiteFilter();
            case CALM:
                return new CalmFilter();
            case COOL:
                return new CoolFilter();
            case EMERALD:
                return new EmeraldFilter();
            case EVERGREEN:
                return new EvergreenFilter();
            case FAIRYTALE:
                return new FairyTaleFilter();
            case HEALTHY:
                return new HealthyFilter();
            case LATTE:
                return new LatteFilter();
            case NOSTALGIA:
                return new NostalgiaFilter();
            case ROMANCE:
                return new RomanceFilter();
            case SKETCH:
                return new SketchFilter();
            case SUNSET:
                return new SunsetFilter();
            case SPLITSCREEN:
                return new SplitScreenFilter();

            case NEMUS:
                return new NemusFilter();
            case GLASSBALL:
                return new GlassBallFilter();
            case TOON:
                return new ToonFilter();
            case PIXELATION:
                return new PixelationFilter();
            case EMBOSS:
                return new EmbossFilter();
            case SWIRL:
                return new SwirlFilter();
            case BEAUTY:
                return new BeautyFilter();
            case WATERMARK:
                return new WatermarkFilter();

            // SOURCE, NONE and any constant without its own case all get a DisplayFilter, so a
            // newly added FilterType with no case here renders unfiltered.
            case SOURCE:
            case NONE:
            default:
                return new DisplayFilter();
        }
    }
    /**
     * Inverse of getFilter, decided by the first instanceof test that matches; if one filter class
     * extended another, its position in this chain would decide which type is returned. The round
     * trip is not exact for NONE: getFilter(NONE) gives a DisplayFilter, which maps back to
     * SOURCE.
     */
    public static FilterType getFilterType(AFilter filter) {
        if (filter instanceof BlackWhiteFilter) {
            return BLACKWHITE;
        } else if (filter instanceof CoolFilter) {
            return COOL;
        } else if (filter instanceof EvergreenFilter) {
            return EVERGREEN;
        } else if (filter instanceof SketchFilter) {
            return SKETCH;
        }  else if (filter instanceof SplitScreenFilter) {
            return SPLITSCREEN;
        } else if (filter instanceof FairyTaleFilter) {
            return FAIRYTALE;
        } else if (filter instanceof SunsetFilter) {
            return SUNSET;
        } else if (filter instanceof RomanceFilter) {
            return ROMANCE;
        } else if (filter instanceof AnitqueFilter) {
            return ANTIQUE;
        } else if (filter instanceof NostalgiaFilter) {
            return NOSTALGIA;
        } else if (filter instanceof CalmFilter) {
            return CALM;
        } else if (filter instanceof LatteFilter) {
            return LATTE;
        } else if (filter instanceof EmeraldFilter) {
            return EMERALD;
        } else if (filter instanceof HealthyFilter) {
            return HEALTHY;
        } else if (filter instanceof NemusFilter) {
            return NEMUS;
        }else if (filter instanceof GlassBallFilter) {
            return GLASSBALL;
        }else if (filter instanceof ToonFilter) {
            return TOON;
        }else if (filter instanceof PixelationFilter) {
            return PIXELATION;
        }else if (filter instanceof EmbossFilter) {
            return EMBOSS;
        }else if (filter instanceof SwirlFilter) {
            return SWIRL;
        }else if (filter instanceof BeautyFilter) {
            return BEAUTY;
        }else if (filter instanceof WatermarkFilter) {
            return WATERMARK;
        }else if (filter instanceof DisplayFilter) {
            return SOURCE;
        } else {
            return SOURCE;
        }
    }
    /**
     * Returns a new group on every call; nothing is cached.
     */
    public static AFilterGroup getFilterGroup() {
        return new DefaultFilterGroup();
    }
    /**
     * Same as above, with the group built for the given type.
     */
    public static AFilterGroup getFilterGroup(FilterType filterType){
        return new DefaultFilterGroup(filterType);
    }
    /**
     * Example: getIndex(NONE) and getIndex(null) both return NoneIndex, since the null key has no
     * entry and a missing entry falls back.
     */
    public static FilterIndex getIndex(FilterType filterType) {
        FilterIndex index = mIndexMap.get(filterType);
        return index != null ? index : FilterIndex.NoneIndex;
    }
    static {
        mIndexMap.put(FilterType.NONE, FilterIndex.NoneIndex);
        mIndexMap.put(FilterType.SOURCE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.ANTIQUE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.BLACKWHITE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.CALM, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.COOL, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.EMERALD, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.EVERGREEN, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.FAIRYTALE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.HEALTHY, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.LATTE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.NOSTALGIA, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.ROMANCE, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.SKETCH, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.SUNSET, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.SPLITSCREEN, FilterIndex.ColorIndex);

        mIndexMap.put(FilterType.NEMUS, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.GLASSBALL, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.TOON, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.PIXELATION, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.EMBOSS, FilterIndex.ColorIndex);
        mIndexMap.put(FilterType.SWIRL, FilterIndex.ColorIndex);

        mIndexMap.put(FilterType.BEAUTY, FilterIndex.ColorIndex);

        mIndexMap.put(FilterType.WATERMARK, FilterIndex.ColorIndex);

    }
}
