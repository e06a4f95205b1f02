package com.valdelix.baselibrary.utils;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read for an authority in a static cache. Robolectric gives every test its own
 * folders but keeps the class, so a test that shares a file forgets the previous test's roots first.
 */
public class FileProviderRoots {

    public static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
