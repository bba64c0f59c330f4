package sh.lilith.lilithforum.common.web;

/**
 * Gets what an image chooser picked.
 */
public interface ImageResultCallback<T> {
    void onResult(T data);
}
