package sh.lilith.lilithforum;

/**
 * How the forum screen may turn: fixed portrait, fixed landscape, or turnable by the player.
 */
public enum OrientationMode {
    PORTRAIT,
    LANDSCAPE,
    ROTATABLE
}
