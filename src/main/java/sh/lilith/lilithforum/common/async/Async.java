package sh.lilith.lilithforum.common.async;

/**
 * The forum's background and UI-thread runner: the shared com.seltavo.task.Async.
 */
public class Async extends com.seltavo.task.Async {
}
