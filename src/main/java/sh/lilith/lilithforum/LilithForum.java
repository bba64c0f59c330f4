package sh.lilith.lilithforum;

import android.app.Activity;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.utils.Config;

/**
 * The forum's entry for the game: init with the game activity, login with the player, then show
 * and hide the forum screen.
 */
public class LilithForum {
    public static final LilithForum INSTANCE = new LilithForum();

    private LilithForum() {
    }

    public static void init(Activity activity) {
        LilithForumInternal.getInstance().setBaseActivity(activity);
    }

    /**
     * Keeps the player's data for the forum pages and loads the forum server config for the env
     * id; the red-point polling starts when that config has arrived.
     */
    public void login(ForumLoginParam param) {
        Config config = Config.getInstance();
        config.envId = param.envId;
        config.appId = param.appId;
        config.appUid = param.appUid;
        config.appToken = param.appToken;
        config.roleId = param.roleId;
        config.locale = param.locale;
        config.isFarlight = param.isFarlight;
        LilithForumInternal.getInstance().setLanguage();
        LilithForumInternal.getInstance().loadServerUrl();
    }

    public static void show(OrientationMode mode) {
        show(null, null, mode);
    }

    public static void show(String postId, OrientationMode mode) {
        show(postId, null, mode);
    }

    public static void show(String postId, String topicId, OrientationMode mode) {
        LilithForumInternal.getInstance().setOrientationMode(mode);
        LilithForumInternal.getInstance().startMainActivity(postId, topicId);
    }

    public static void hide() {
        LilithForumInternal.getInstance().finishAllActivities();
    }

    public static void setCallback(LLFCallback callback) {
        LilithForumInternal.getInstance().setCallback(callback);
    }
}
