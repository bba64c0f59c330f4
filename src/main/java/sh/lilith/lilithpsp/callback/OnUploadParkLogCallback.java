package sh.lilith.lilithpsp.callback;

public interface OnUploadParkLogCallback {
    void onResult(boolean success);
}
