// Stand-in for GSYVideoPlayer's Exo2 module class tv.danmaku.ijk.media.exo2.Exo2PlayerManager (not served on
// Maven Central): MyApplication only registers the class with PlayerFactory.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
