// Stand-in for the Kwai and TikTok open platforms (sign-in and live-stream push). The real
// services need keys issued to the app; this one keeps what it is sent and refuses every sign-in,
// so no stream is ever opened. Own code; only what KwaiManager, TikTokManager and LiveManager call.
package standin.live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    private LiveServiceStandIn() {
    }

    /** App registration at start-up (no answer). */
    public static void register(String platform, String packageName) {
        received.add(platform + " register " + packageName);
    }

    /** Sign-in with the app's keys: refused here, the keys can't be checked without the service. */
    public static LoginResult login(String platform, String appId, String appSecret) {
        received.add(platform + " login " + appId);
        String reason = isEmpty(appId) || isEmpty(appSecret) ? "missing app id or secret"
                : "app id " + appId + " is not registered with " + platform;
        return new LoginResult(false, null, reason);
    }

    /** One RGBA frame for an open stream; false when the stream is unknown (never opened). */
    public static boolean push(String streamId, byte[] rgba, int width, int height) {
        return false;
    }

    public static void close(String streamId) {
        received.add("close " + streamId);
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
