package com.valdelix.baselibrary.egl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdelix.baselibrary.egl.filter.advanced.ToonFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.type.FilterIndex;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FilterManager's type / filter / index mapping, and the filter group slot it decides.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    @Test
    public void everyTypeButNoneTakesTheColourSlotAndComesBackFromItsFilter() {
        for (FilterType type : FilterType.values()) {
            if (type == FilterType.NONE) {
                assertEquals(FilterIndex.NoneIndex, FilterManager.getIndex(type));
                assertEquals(FilterType.SOURCE, FilterManager.getFilterType(FilterManager.getFilter(type)));
            } else {
                assertEquals(type.name(), FilterIndex.ColorIndex, FilterManager.getIndex(type));
                assertEquals(type, FilterManager.getFilterType(FilterManager.getFilter(type)));
            }
        }
        assertEquals(FilterType.SOURCE, FilterManager.getFilterType(null));
    }

    @Test
    public void aGroupSwapsItsColourFilterButKeepsItForNone() {
        AFilterGroup group = FilterManager.getFilterGroup(FilterType.TOON);
        assertTrue(group.getFilter(FilterIndex.ColorIndex) instanceof ToonFilter);

        assertFalse(group.changeFilter(FilterType.NONE));
        assertTrue(group.getFilter(FilterIndex.ColorIndex) instanceof ToonFilter);

        assertTrue(group.changeFilter(FilterType.SKETCH));
        assertEquals(FilterType.SKETCH, FilterManager.getFilterType(group.getFilter(FilterIndex.ColorIndex)));
    }
}
