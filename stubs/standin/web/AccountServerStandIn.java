// Stand-in for the app's account server (POST app/user/* and app/ver_code/* with query parameters) that
// UserRepository and VerificationCodeRepository call. It keeps users and verification codes in memory and
// answers {"code","msg","data"} with the ResponseCode numbers (10000 success). A code it "mails" is kept
// in mailbox(email), which stands for the user's inbox. Own code.
package standin.web;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AccountServerStandIn extends HttpStandIn {
    static final int SUCCESS = 10000, SYS_NONSUPPORT_API = 13000, USER_NOT_EXISTENT = 21000, USER_REGISTERED = 21001,
            VERIFICATION_CODE_ERROR = 22000, EMAIL_FORMAT_ERROR = 22001, PASSWORD_FORMAT_ERROR = 22002,
            ACCOUNT_OR_PASSWORD_ERROR = 22003;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

    private static class User {
        String userId, email, name, orderNumber;
        int sex, country;
        transient String password;
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    /** The last code sent to this address (what the user reads in the mail), or null. */
    public String mailbox(String email) {
        return codes.get(email);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String email = q.get("email");
        String path = exchange.getRequestURI().getPath();
        Object[] answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = error(SYS_NONSUPPORT_API, "POST only");
        } else if (path.endsWith("/app/ver_code/create")) {
            if (!isEmail(email)) {
                answer = error(EMAIL_FORMAT_ERROR, "invalid email");
            } else {
                codes.put(email, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                answer = ok(null);
            }
        } else if (path.endsWith("/app/ver_code/check")) {
            answer = ok(codeMatches(email, q.get("verification_code")));
        } else if (path.endsWith("/app/user/is_registered")) {
            answer = ok(email != null && users.containsKey(email));
        } else if (path.endsWith("/app/user/register")) {
            answer = register(email, q.get("password"), q.get("verification_code"));
        } else if (path.endsWith("/app/user/login")) {
            User user = email == null ? null : users.get(email);
            if (user == null) {
                answer = error(USER_NOT_EXISTENT, "user does not exist");
            } else if (!user.password.equals(q.get("password"))) {
                answer = error(ACCOUNT_OR_PASSWORD_ERROR, "wrong account or password");
            } else {
                answer = ok(user);
            }
        } else if (path.endsWith("/app/user/reset_password")) {
            User user = email == null ? null : users.get(email);
            if (user == null) {
                answer = error(USER_NOT_EXISTENT, "user does not exist");
            } else if (!codeMatches(email, q.get("verification_code"))) {
                answer = error(VERIFICATION_CODE_ERROR, "wrong verification code");
            } else if (!isPassword(q.get("password"))) {
                answer = error(PASSWORD_FORMAT_ERROR, "password needs 6 to 20 characters");
            } else {
                codes.remove(email);
                user.password = q.get("password");
                answer = ok(null);
            }
        } else if (path.endsWith("/app/user/update_information")) {
            User user = byId(q.get("userId"));
            if (user == null) {
                answer = error(USER_NOT_EXISTENT, "user does not exist");
            } else {
                user.name = q.get("name");
                user.sex = Integer.parseInt(q.getOrDefault("sex", "0"));
                user.country = Integer.parseInt(q.getOrDefault("country", "0"));
                answer = ok(user);
            }
        } else if (path.endsWith("/app/user/update_order_number")) {
            User user = byId(q.get("user_id"));
            if (user == null) {
                answer = error(USER_NOT_EXISTENT, "user does not exist");
            } else {
                user.orderNumber = q.get("order_number");
                answer = ok(null);
            }
        } else {
            answer = error(SYS_NONSUPPORT_API, "no such api");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", answer[0]);
        body.put("msg", answer[1]);
        body.put("data", answer[2]);
        send(exchange, 200, "application/json", gson.toJson(body));
    }

    private Object[] register(String email, String password, String code) {
        if (!isEmail(email)) {
            return error(EMAIL_FORMAT_ERROR, "invalid email");
        }
        if (users.containsKey(email)) {
            return error(USER_REGISTERED, "already registered");
        }
        if (!codeMatches(email, code)) {
            return error(VERIFICATION_CODE_ERROR, "wrong verification code");
        }
        if (!isPassword(password)) {
            return error(PASSWORD_FORMAT_ERROR, "password needs 6 to 20 characters");
        }
        codes.remove(email);
        User user = new User();
        user.userId = String.valueOf(100000 + users.size() + 1);
        user.email = email;
        user.name = email.substring(0, email.indexOf('@'));
        user.password = password;
        users.put(email, user);
        return ok(null);
    }

    private User byId(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private boolean codeMatches(String email, String code) {
        return email != null && code != null && code.equals(codes.get(email));
    }

    private static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    private static boolean isPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    private static Object[] ok(Object data) {
        return new Object[]{SUCCESS, "success", data};
    }

    private static Object[] error(int code, String msg) {
        return new Object[]{code, msg, null};
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8083;
        System.out.println("account server stand-in on 127.0.0.1:" + new AccountServerStandIn().start(port));
    }
}
