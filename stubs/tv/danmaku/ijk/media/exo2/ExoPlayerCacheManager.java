// Stand-in for GSYVideoPlayer's Exo2 module class tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager (not served on
// Maven Central): MyApplication only registers the class with CacheFactory.
package tv.danmaku.ijk.media.exo2;

public class ExoPlayerCacheManager {
}
