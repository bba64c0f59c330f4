package sh.lilith.component.base;

/**
 * Marker for the listeners a component tells of its events; each component's Api names its own.
 */
public interface ComponentListener {
}
