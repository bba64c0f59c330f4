/*
 * Stand-in for the SDK's server: what it keeps while it runs (env ids and their apps, accounts,
 * tokens, verify codes, accepted user agreements). Everything lives in memory; all access is
 * synchronized on this object.
 */
package localserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServerState {
    /** Login types as the SDK numbers them (common.constant.LoginType). */
    public static final int TYPE_QUICK = 0;
    public static final int TYPE_LILITH = 1;
    public static final int TYPE_AUTO = 7;
    public static final int TYPE_TIKTOK = 15;

    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    public static final class Env {
        public final String envId;
        public final String appId;
        public final String gameId;
        public final String packName;
        public int eulaVersion = 1;
        public boolean eea;
        /** When set (a create_time), the env's devices are asked to upload their client logs. */
        public long clientLogRequest;
        /** The game's achievements: unified id to its Play Games id, type and total steps. */
        public final Map<String, Achievement> achievements = new LinkedHashMap<>();
        /** Feature switches of the env's parkway config that are on (e.g. "login_qrcode"). */
        public final java.util.Set<String> features = new java.util.HashSet<>();

        Env(String envId, String appId, String gameId, String packName) {
            this.envId = envId;
            this.appId = appId;
            this.gameId = gameId;
            this.packName = packName;
        }
    }

    public static final class Achievement {
        public final String googleId;
        public final String type;
        public final int totalSteps;

        public Achievement(String googleId, String type, int totalSteps) {
            this.googleId = googleId;
            this.type = type;
            this.totalSteps = totalSteps;
        }
    }

    public static final class Binding {
        public final int type;
        public final String id;
        public String name;
        public String email;

        Binding(int type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    public static final class Account {
        public final long uid;
        public final long lilithId;
        /** MD5 the client sends for the password; null while none is set. */
        public String passHash;
        /** Quick-login device id of a guest account. */
        public String deviceId;
        public final List<Binding> bindings = new ArrayList<>();
        public final long createdAt = System.currentTimeMillis();
        /** VIP gift bags not received yet (the VIP red point). */
        public int vipGiftBags;
        /** Customer-service (PSP) messages not read yet (the PSP red point). */
        public int pspUnread;
        /** Real-name identity: null until identified. */
        public String realName;
        public String idNumber;
        /** Age from the id number's date of birth, -1 while not identified. */
        public int age = -1;
        /** Play time counted by heartbeats: this session, this day (and which day), the last beat. */
        public long sessionMs;
        public long dayMs;
        public long day;
        public long lastBeat;

        Account(long uid, long lilithId) {
            this.uid = uid;
            this.lilithId = lilithId;
        }

        public Binding binding(int type) {
            for (Binding b : bindings) {
                if (b.type == type) {
                    return b;
                }
            }
            return null;
        }
    }

    private static final class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** The SLS access keys issued and still valid (SlsRoute); clearing it revokes them. */
    public final java.util.Set<String> slsKeys = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Env> envs = new LinkedHashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    /** "type:id" of a binding -> uid. */
    private final Map<String, Long> bindingIndex = new HashMap<>();
    private final Map<String, Long> deviceIndex = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** device or plat open id -> accepted eula version. */
    private final Map<String, Integer> agreements = new HashMap<>();
    private long nextUid = 100001;
    private long nextLilithId = 50000001;

    public synchronized Env addEnv(String envId, String appId, String gameId, String packName) {
        Env env = new Env(envId, appId, gameId, packName);
        envs.put(envId, env);
        return env;
    }

    public synchronized Env env(String envId) {
        return envId == null ? null : envs.get(envId);
    }

    /** The env a request names, else the only/first one kept. */
    public synchronized Env envOrDefault(String envId) {
        Env env = env(envId);
        return env != null || envs.isEmpty() ? env : envs.values().iterator().next();
    }

    // ------------------------------------------------------------ forum

    private final Map<String, Integer> forumUnread = new HashMap<>();

    /** Adds unread forum notifications for a role. */
    public synchronized void addForumUnread(String roleId, int count) {
        forumUnread.merge(roleId, count, Integer::sum);
    }

    public synchronized int forumUnread(String roleId) {
        return forumUnread.getOrDefault(roleId, 0);
    }

    // ------------------------------------------------------------ compliance (identify, heartbeat)

    /** Play-time limits: a guest without identity, and an identified minor per session and per day. */
    public long guestLimitMs = 60 * 60 * 1000L;
    public long minorSessionLimitMs = 60 * 60 * 1000L;
    public long minorDayLimitMs = 90 * 60 * 1000L;
    /** Seconds to the next heartbeat, as the heartbeat answer gives it. */
    public int heartbeatIntervalSec = 60;

    public synchronized void identify(Account account, String name, String idNumber, int age) {
        account.realName = name;
        account.idNumber = idNumber;
        account.age = age;
    }

    /** Counts the time since the account's last heartbeat as play time; a gap over two intervals starts a new session. */
    public synchronized void heartbeat(Account account, long now) {
        long today = now / (24 * 60 * 60 * 1000L);
        if (account.day != today) {
            account.day = today;
            account.dayMs = 0;
        }
        long gap = now - account.lastBeat;
        if (account.lastBeat == 0 || gap > 2000L * heartbeatIntervalSec) {
            account.sessionMs = 0;
        } else {
            account.sessionMs += gap;
            account.dayMs += gap;
        }
        account.lastBeat = now;
    }

    // ------------------------------------------------------------ accounts

    public synchronized Account createAccount() {
        Account account = new Account(nextUid++, nextLilithId++);
        accounts.put(account.uid, account);
        return account;
    }

    public synchronized Account account(long uid) {
        return accounts.get(uid);
    }

    public synchronized Account byDevice(String deviceId) {
        Long uid = deviceId == null ? null : deviceIndex.get(deviceId);
        return uid == null ? null : accounts.get(uid);
    }

    public synchronized void setDevice(Account account, String deviceId) {
        account.deviceId = deviceId;
        deviceIndex.put(deviceId, account.uid);
    }

    public synchronized Account byBinding(int type, String id) {
        Long uid = id == null ? null : bindingIndex.get(bindingKey(type, id));
        return uid == null ? null : accounts.get(uid);
    }

    /** False when that id of that type already belongs to another account. */
    public synchronized boolean bind(Account account, int type, String id) {
        String key = bindingKey(type, id);
        Long owner = bindingIndex.get(key);
        if (owner != null) {
            return owner == account.uid;
        }
        Binding old = account.binding(type);
        if (old != null) {
            bindingIndex.remove(bindingKey(type, old.id));
            account.bindings.remove(old);
        }
        Binding binding = new Binding(type, type == TYPE_LILITH ? normalize(id) : id);
        if (id.contains("@")) {
            binding.email = normalize(id);
        }
        account.bindings.add(binding);
        bindingIndex.put(key, account.uid);
        return true;
    }

    private static String bindingKey(int type, String id) {
        return type + ":" + (type == TYPE_LILITH ? normalize(id) : id);
    }

    public static String normalize(String account) {
        return account == null ? null : account.trim().toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------ tokens

    public synchronized String issueToken(Account account) {
        String token = randomHex(16);
        tokens.put(token, account.uid);
        return token;
    }

    /** A random value of the given number of bytes, in hex (tokens, keys, secrets). */
    public synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The account the uid/token pair belongs to, or null when the token is not that uid's. */
    public synchronized Account session(long uid, String token) {
        Long owner = token == null ? null : tokens.get(token);
        return owner != null && owner == uid ? accounts.get(uid) : null;
    }

    public synchronized boolean revoke(String token) {
        return token != null && tokens.remove(token) != null;
    }

    // ------------------------------------------------------------ verify codes

    /** A new 6-digit code for the account (replacing an earlier one), valid for 10 minutes. */
    public synchronized String newCode(String account) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(normalize(account), new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
        return code;
    }

    /** Checks the code; a matching code is used up unless keep is set. */
    public synchronized boolean checkCode(String account, String code, boolean keep) {
        String key = normalize(account);
        Code kept = key == null ? null : codes.get(key);
        if (kept == null || code == null || System.currentTimeMillis() > kept.expiresAt) {
            return false;
        }
        if (!kept.code.equals(code.trim())) {
            return false;
        }
        if (!keep) {
            codes.remove(key);
        }
        return true;
    }

    // ------------------------------------------------------------ user agreements

    public synchronized void acceptAgreement(String who, int version) {
        agreements.put(who, version);
    }

    /** The eula version that device/user accepted, 0 when none. */
    public synchronized int acceptedAgreement(String who) {
        Integer v = who == null ? null : agreements.get(who);
        return v == null ? 0 : v;
    }
}
