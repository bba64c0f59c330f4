package sh.lilith.lilithforum;

/**
 * Forum events for the game: status 1 shows the red point, 2 hides it, other codes carry a
 * message (a game message from the page, or a bind-account request).
 */
public interface LLFCallback {
    void callback(int status, String msg);
}
