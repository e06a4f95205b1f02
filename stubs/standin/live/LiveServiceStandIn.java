// Stand-in for the Kwai and TikTok open platforms (sign-in and live-stream push). The real
// services check keys issued to the app; this one keeps what it is sent, opens a stream for any
// sign-in with a non-empty id and secret (refusing an empty one with its reason), takes frames for
// an open stream and refuses them for an unknown or closed one. Own code; only what KwaiManager,
// TikTokManager and LiveManager call.
package standin.live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LiveServiceStandIn {

    public static final String KWAI = "kwai";
    public static final String TIKTOK = "tiktok";

    /** Answer to a sign-in: the stream id when accepted, else the reason. */
    public static final class LoginResult {
        public final boolean accepted;
        public final String streamId;
        public final String reason;

        LoginResult(boolean accepted, String streamId, String reason) {
            this.accepted = accepted;
            this.streamId = streamId;
            this.reason = reason;
        }
    }

    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> openStreams = Collections.synchronizedSet(new HashSet<>());

    private LiveServiceStandIn() {
    }

    /** App registration at start-up (no answer). */
    public static void register(String platform, String packageName) {
        received.add(platform + " register " + packageName);
    }

    /** Sign-in with the app's keys: a new stream, named after the platform, the id and the secret. */
    public static LoginResult login(String platform, String appId, String appSecret) {
        received.add(platform + " login " + appId);
        if (isEmpty(appId) || isEmpty(appSecret)) {
            return new LoginResult(false, null, "missing app id or secret");
        }
        String streamId = platform + "-" + appId + "-" + Integer.toHexString(appSecret.hashCode());
        openStreams.add(streamId);
        return new LoginResult(true, streamId, null);
    }

    /** One RGBA frame for an open stream; false when the stream is unknown or closed, or the frame is short. */
    public static boolean push(String streamId, byte[] rgba, int width, int height) {
        if (!openStreams.contains(streamId) || rgba == null || rgba.length < width * height * 4) {
            return false;
        }
        return true;
    }

    public static void close(String streamId) {
        received.add("close " + streamId);
        openStreams.remove(streamId);
    }

    /** What the app sent, oldest first. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
