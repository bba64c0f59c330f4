package sh.lilith.lilithforum.common;

/**
 * Passes forum events to the game's LLFCallback: 1 red point shown, 2 red point dismissed,
 * 3 game message (the message JSON), 4 bind account requested.
 */
public class SDKNotifier {
    public static final int CODE_RED_POINT_SHOW = 1;
    public static final int CODE_RED_POINT_DISMISS = 2;
    public static final int CODE_GAME_MSG = 3;
    public static final int CODE_BIND_ACCOUNT = 4;

    private static final SDKNotifier sInstance = new SDKNotifier();

    public static SDKNotifier getInstance() {
        return sInstance;
    }

    public void notifyForRedPointShow() {
        LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_SHOW, "");
    }

    public void notifyForRedPointDismiss() {
        LilithForumInternal.getInstance().doCallback(CODE_RED_POINT_DISMISS, "");
    }

    public void notifyForGameMsg(String msg) {
        LilithForumInternal.getInstance().doCallback(CODE_GAME_MSG, msg);
    }

    public void notifyForBindAccount() {
        LilithForumInternal.getInstance().doCallback(CODE_BIND_ACCOUNT, "");
    }
}
