package sh.lilith.lilithforum.common.web;

/**
 * Reads and sets the forum screen's orientation (ActivityInfo.SCREEN_ORIENTATION_* values).
 */
public interface IOrientation {
    int getCurrentOrientation();

    void setForumOrientation(int orientation);
}
