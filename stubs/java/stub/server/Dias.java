// Stand-in for the DIAS sign-in service (a plain one): login page, login form -> SessionHash redirect, token
// exchange, user claims, renewal and logout, for the users of stubdata/users.json. Its access tokens are the
// ones the stand-in E-Lab Navigator API accepts in the access_token header.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stub.server.StubServer.Req;
import stub.server.StubServer.Res;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Dias {
    static final String CLAIMS = "http://www.dell.com/identity/claims/profile/";
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** A user of users.json; its claims are served as stored. */
    static final class User {
        final Map<String, String> claims = new LinkedHashMap<>();

        String name() {
            return claims.get("adusername");
        }

        /** The badge number: the claim decoded from Base64 when it holds a non-digit (as the app does). */
        long customerId() {
            String badge = claims.get("badgeno").trim();
            if (!badge.matches("[0-9]+")) {
                badge = new String(Base64.getMimeDecoder().decode(badge), StandardCharsets.UTF_8).trim();
            }
            return Long.parseLong(badge);
        }
    }

    /** An access token: its user, the refresh token of its sign-in and its end of life. */
    private static final class Token {
        User user;
        String refreshToken;
        long expiresAt;
    }

    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mSessionHashes = new HashMap<>();
    private final Map<String, Token> mAccessTokens = new HashMap<>();
    /** The refresh tokens of the sign-ins not signed out; logout removes one and so ends its access tokens. */
    private final Map<String, User> mRefreshTokens = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    Dias(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            User user = new User();
            for (Map.Entry<String, JsonElement> claim : e.getAsJsonObject().entrySet()) {
                user.claims.put(claim.getKey(), claim.getValue().getAsString());
            }
            mUsers.add(user);
        }
    }

    synchronized List<String> userNames() {
        return mUsers.stream().map(User::name).collect(Collectors.toList());
    }

    /** The user of a live access token (plain, or as issued: "a" + base64url), else null. */
    synchronized User userFor(String token) {
        Token t = token == null ? null : mAccessTokens.get(plain(token.trim()));
        boolean live = t != null && mRefreshTokens.containsKey(t.refreshToken)
                && t.expiresAt > System.currentTimeMillis();
        return live ? t.user : null;
    }

    synchronized void expireAll() {
        for (Token t : mAccessTokens.values()) {
            t.expiresAt = Math.min(t.expiresAt, System.currentTimeMillis());
        }
    }

    synchronized Res handle(Req r) {
        String p = r.path;
        if (r.method.equals("POST") && p.equals("/global/in/login")) {
            return login(r);
        }
        if (r.method.equals("GET") && p.equals("/global/in/done")) {
            return Res.html(200, page("Signed in", "<p>You are signed in. This window closes now.</p>"));
        }
        if (r.method.equals("GET") && p.startsWith("/global/in/")) {
            return Res.html(200, loginPage(p.substring("/global/in/".length()), null));
        }
        if (r.method.equals("POST") && p.equals("/api/oauth/token")) {
            User user = mSessionHashes.remove(field(r, "sessionHash"));
            if (user == null) {
                return Res.json(401, Res.msg("Unknown or used session hash"));
            }
            String refreshToken = "r" + random();
            mRefreshTokens.put(refreshToken, user);
            String token = issue(user, refreshToken);
            return Res.json(200, Res.obj("access_token", "a" + Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(token.getBytes(StandardCharsets.UTF_8)),
                    "refresh_token", refreshToken, "expires_in", TOKEN_LIFETIME_SECONDS));
        }
        if (r.method.equals("GET") && p.equals("/api/oauth/userclaims")) {
            User user = userFor(bearer(r));
            if (user == null) {
                return Res.json(401, Res.msg("Invalid token"));
            }
            List<Object> claims = new ArrayList<>();
            for (Map.Entry<String, String> c : user.claims.entrySet()) {
                claims.add(Res.obj("claimType", CLAIMS + c.getKey(), "claimValue", c.getValue()));
            }
            return Res.json(200, Res.obj("claims", claims));
        }
        if (r.method.equals("POST") && p.equals("/api/oauth/renew")) {
            String refreshToken = field(r, "refresh_token");
            User user = mRefreshTokens.get(refreshToken);
            if (user == null) {
                return Res.json(401, Res.msg("Unknown or revoked refresh token"));
            }
            return Res.json(200, Res.obj("access_token", issue(user, refreshToken), "refresh_token", refreshToken,
                    "expires_in", TOKEN_LIFETIME_SECONDS));
        }
        if (r.method.equals("POST") && p.equals("/api/oauth/logout")) {
            String token = bearer(r);
            Token t = token == null ? null : mAccessTokens.get(plain(token));
            if (t == null) {
                return Res.json(401, Res.msg("Invalid token"));
            }
            mRefreshTokens.remove(t.refreshToken);
            return Res.json(200, Res.msg("Signed out"));
        }
        return Res.json(404, Res.msg("No such DIAS resource: " + r.method + " " + p));
    }

    private Res login(Req r) {
        Map<String, String> form = Req.params(r.body);
        String name = form.getOrDefault("user", "").trim();
        for (User u : mUsers) {
            if (u.name().equalsIgnoreCase(name)) {
                String hash = random();
                mSessionHashes.put(hash, u);
                return Res.redirect("/global/in/done?SessionHash=" + hash);
            }
        }
        return Res.html(401, loginPage(form.getOrDefault("clientId", ""), "Unknown user name"));
    }

    private String issue(User user, String refreshToken) {
        Token t = new Token();
        t.user = user;
        t.refreshToken = refreshToken;
        t.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
        String token = "t" + random();
        mAccessTokens.put(token, t);
        return token;
    }

    private String random() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        return java.util.HexFormat.of().formatHex(bytes);
    }

    /** Issued tokens travel as "a" + base64url(token); plain tokens start with "t". */
    private static String plain(String token) {
        if (token.startsWith("a")) {
            try {
                return new String(Base64.getUrlDecoder().decode(token.substring(1)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return token;
            }
        }
        return token;
    }

    private static String bearer(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }

    private static String field(Req r, String key) {
        try {
            JsonElement v = JsonParser.parseString(r.body).getAsJsonObject().get(key);
            return v == null || v.isJsonNull() ? "" : v.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String loginPage(String clientId, String error) {
        String safe = clientId.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return page("Sign in", (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/global/in/login\">"
                + "<input type=\"hidden\" name=\"clientId\" value=\"" + safe + "\">"
                + "<label>User name <input type=\"text\" name=\"user\" autofocus></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>DIAS " + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
