/*
 * Stand-in for the app's backend (not part of the app): the live state of the replacement server,
 * kept in memory - users, SMS codes, session tokens, works, opinions, short URLs, OSS credentials
 * and stored objects. Every method is synchronized on this object.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServerState {

    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    static final class User {
        final int id;
        final String mobile;
        String nickName;
        String headUrl = "";
        final long created;

        User(int id, String mobile, long created) {
            this.id = id;
            this.mobile = mobile;
            this.created = created;
            this.nickName = "用户" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile);
        }
    }

    static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final class Work {
        int id;
        int userId;
        String pictureUrl;
        int pictureWidth;
        int pictureHeight;
        String worksUrl;
        int worksWidth;
        int worksHeight;
        /** creation time in ms; unique among works, so it can serve as the paging cursor */
        long ctime;
        String checkResult = "pass";
        /** the request body as sent (materials, adjustments, make properties) */
        String detail;
    }

    static final class Opinion {
        final Integer userId;
        final String worksId;
        final String text;
        final long time;

        Opinion(Integer userId, String worksId, String text, long time) {
            this.userId = userId;
            this.worksId = worksId;
            this.text = text;
            this.time = time;
        }
    }

    static final class StsGrant {
        final String accessKeyId;
        final String accessKeySecret;
        final String securityToken;
        final long expires;
        final int userId;

        StsGrant(String accessKeyId, String accessKeySecret, String securityToken, long expires, int userId) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expires = expires;
            this.userId = userId;
        }
    }

    static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        final String etag;

        StoredObject(byte[] bytes, String contentType, String etag) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> oneTapTokens = new HashMap<>();
    private final Map<Integer, Work> works = new LinkedHashMap<>();
    private final List<Opinion> opinions = new ArrayList<>();
    private final Map<String, String> shortToOrigin = new HashMap<>();
    private final Map<String, String> originToShort = new HashMap<>();
    private final Map<String, StsGrant> grants = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private int nextUserId = 10001;
    private int nextWorkId = 1001;
    private long lastWorkTime;
    private int statementIndex;
    boolean privacyReprompt;

    // ---- SMS codes and sessions ----

    synchronized String issueCode(String phone, long now) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new SmsCode(code, now + CODE_TTL_MS));
        lastCodes.put(phone, code);
        return code;
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Checks and consumes the code; true when it matched and had not expired. */
    synchronized boolean consumeCode(String phone, String code, long now) {
        SmsCode sms = codes.get(phone);
        if (sms == null || code == null || now > sms.expires || !sms.code.equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Returns the user of this mobile, creating it first; created[0] tells which happened. */
    synchronized User userForMobile(String mobile, long now, boolean[] created) {
        User user = usersByMobile.get(mobile);
        created[0] = user == null;
        if (user == null) {
            user = new User(nextUserId++, mobile, now);
            usersByMobile.put(mobile, user);
            usersById.put(user.id, user);
        }
        return user;
    }

    synchronized User userForMobileIfAny(String mobile) {
        return usersByMobile.get(mobile);
    }

    synchronized String newSession(User user) {
        String token = hex(16);
        sessions.put(token, user.id);
        return token;
    }

    synchronized User userOfToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : usersById.get(id);
    }

    synchronized void endSession(String token) {
        sessions.remove(token);
    }

    synchronized void addOneTapToken(String aKeyToken, String phone) {
        oneTapTokens.put(aKeyToken, phone);
    }

    /** One-tap tokens are single use; null when the token is unknown. */
    synchronized String takeOneTapPhone(String aKeyToken) {
        return aKeyToken == null ? null : oneTapTokens.remove(aKeyToken);
    }

    synchronized void editUser(User user, String nickName, String headUrl) {
        if (nickName != null) {
            user.nickName = nickName;
        }
        if (headUrl != null) {
            user.headUrl = headUrl;
        }
    }

    // ---- works ----

    synchronized Work addWork(Work w, long now) {
        // ctime must be unique and increasing: it is the paging cursor of userWorksList
        long t = Math.max(now, lastWorkTime + 1);
        lastWorkTime = t;
        w.id = nextWorkId++;
        w.ctime = t;
        works.put(w.id, w);
        return w;
    }

    synchronized Work work(int userId, int id) {
        Work w = works.get(id);
        return w != null && w.userId == userId ? w : null;
    }

    synchronized Work workById(int id) {
        return works.get(id);
    }

    synchronized boolean deleteWork(int userId, int id) {
        Work w = work(userId, id);
        if (w == null) {
            return false;
        }
        works.remove(id);
        return true;
    }

    /** The user's works created before the cursor (exclusive), newest first, at most limit. */
    synchronized List<Work> worksBefore(int userId, long cursorExclusive, int limit) {
        List<Work> mine = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.userId == userId && w.ctime < cursorExclusive) {
                mine.add(w);
            }
        }
        mine.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        return mine.size() > limit ? new ArrayList<>(mine.subList(0, limit)) : mine;
    }

    synchronized List<Work> allWorks() {
        return new ArrayList<>(works.values());
    }

    // ---- opinions ----

    synchronized void addOpinion(Integer userId, String worksId, String text, long now) {
        opinions.add(new Opinion(userId, worksId, text, now));
    }

    synchronized List<Opinion> opinions() {
        return Collections.unmodifiableList(new ArrayList<>(opinions));
    }

    // ---- statements ----

    synchronized int nextStatementIndex(int count) {
        int i = statementIndex % count;
        statementIndex++;
        return i;
    }

    // ---- short URLs ----

    synchronized String shorten(String origin) {
        String key = originToShort.get(origin);
        if (key == null) {
            do {
                key = base62(6);
            } while (shortToOrigin.containsKey(key));
            shortToOrigin.put(key, origin);
            originToShort.put(origin, key);
        }
        return key;
    }

    synchronized String origin(String key) {
        return shortToOrigin.get(key);
    }

    // ---- OSS ----

    synchronized StsGrant grant(int userId, long now, long ttlMs) {
        StsGrant g = new StsGrant("STS." + base62(20), base62(32), base62(64), now + ttlMs, userId);
        grants.put(g.accessKeyId, g);
        return g;
    }

    /** The grant of this access key id or security token, if still valid. */
    synchronized StsGrant validGrant(String accessKeyId, String securityToken, long now) {
        StsGrant g = accessKeyId == null ? null : grants.get(accessKeyId);
        if (g == null && securityToken != null) {
            for (StsGrant each : grants.values()) {
                if (each.securityToken.equals(securityToken)) {
                    g = each;
                    break;
                }
            }
        }
        return g != null && now <= g.expires ? g : null;
    }

    synchronized void putObject(String key, StoredObject o) {
        objects.put(key, o);
    }

    synchronized StoredObject object(String key) {
        return objects.get(key);
    }

    // ---- helpers ----

    private static final String ALNUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private String base62(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
