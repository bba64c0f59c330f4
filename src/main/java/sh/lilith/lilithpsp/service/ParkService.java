package sh.lilith.lilithpsp.service;

import sh.lilith.lilithpsp.callback.OnUploadParkLogCallback;
import sh.lilith.lilithpsp.callback.OnZipParkLogCallback;

/**
 * The SDK's log service as PSP uses it: PSP writes its own log lines there and, when the player
 * sends a report from the customer-service page, zips and uploads the log.
 */
public interface ParkService {
    void log(String tag, String msg);

    void flush();

    void zipLog(String fileName, OnZipParkLogCallback callback);

    void uploadLog(String fileName, String uploadSign, OnUploadParkLogCallback callback);
}
