package sh.lilith.lilithpsp;

/**
 * Customer-service events: type 1 there are unread messages (msg is the count), type 2 there are
 * none.
 */
public interface LLFPSPCallback {
    void callback(int type, String msg);
}
