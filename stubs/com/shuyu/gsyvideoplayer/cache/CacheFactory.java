// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.cache.CacheFactory (not served on Maven Central):
// only the member MyApplication calls. Keeps the cache-manager class chosen at start-up.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<?> cacheManager;

    public static void setCacheManager(Class<?> manager) {
        cacheManager = manager;
    }
}
