package sh.lilith.lilithpsp.callback;

public interface OnZipParkLogCallback {
    void onResult(boolean success);
}
