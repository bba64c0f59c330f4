/*
 * Immutable holder of the player's forum session; LilithForum.login copies every field into the
 * shared Config, then loads the forum server config for envId.
 */
package sh.lilith.lilithforum;

/**
 * The player the forum is opened for.
 */
public class ForumLoginParam {
    public final String envId;
    public final String appId;
    public final String appUid;
    public final String appToken;
    public final long roleId;
    public final String locale;
    public final boolean isFarlight;

    /**
     * No argument is checked here, so nulls pass through to Config.
     */
    public ForumLoginParam(String envId, String appId, String appUid, String appToken, long roleId, String locale, boolean isFarlight) {
        this.envId = envId;
        this.appId = appId;
        this.appUid = appUid;
        this.appToken = appToken;
        this.roleId = roleId;
        this.locale = locale;
        this.isFarlight = isFarlight;
    }
}
