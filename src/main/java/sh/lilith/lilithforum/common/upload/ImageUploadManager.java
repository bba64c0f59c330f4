/*
 * Uploads one image, given by a content Uri, to a URL as a multipart form POST and reports the
 * outcome as a JSON object. The singleton manager creates an ImageUploadTask for each upload, and
 * the task passes the work to Async.run. There postObject flattens the JSON parameter string into
 * ordered form fields, copies the image into a temporary file through the context's
 * ContentResolver and calls formUpload. formUpload writes the text fields, the file part and the
 * closing boundary, then turns the HTTP status into error_code and the response body into
 * error_message. The result reaches the Callback through Async.runOnUiThread.
 */
package sh.lilith.lilithforum.common.upload;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.config.SDKConfig;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.utils.SdcardUtils;

/**
 * 图片上传接口
 */

public class ImageUploadManager {

    /**
     * 1920 * 3 = 5760; it is public and not final, so it can be changed at runtime.
     */
    public static int MAX_UPLOADED_IMAGE_SIDE_LENGTH = 1920*3;

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily without locking.
     */
    private static class SingletonHolder {
        private static final ImageUploadManager INSTANCE = new ImageUploadManager();
    }

    public static ImageUploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ImageUploadManager() {

    }

    /**
     * Returns at once; the callback gets the result later, or null if anything in postObject
     * fails.
     */
    public void uploadImage(String imageUploadUrl, String imageUploadParams, Uri fileUri, Callback callback) {

        ImageUploadTask task = new ImageUploadTask(callback, fileUri);
        task.doInBackground(imageUploadUrl, imageUploadParams);
    }

    /**
     * 下载上传文件到临时文件中
     * @param fileUri 原始图片文件的uri路径
     * @return     临时图片文件的路径
     * @throws FileNotFoundException 打开文件输入流失败时抛出异常
     */
    public String createTmpImageFile(Uri fileUri) throws FileNotFoundException {
        // Without a context there is no resolver, so the empty string is returned in place of a
        // path.
        if(SDKConfig.INSTANCE.getContext() == null)
            return "";
        ContentResolver resolver = SDKConfig.INSTANCE.getContext().getContentResolver();
        // Throws FileNotFoundException to the caller when the Uri cannot be opened.
        InputStream imageFileStream = resolver.openInputStream(fileUri);
        return createTmpImageFile(imageFileStream);
    }

    /**
     * Returns the temp file path on success, or null when the stream is null or the copy fails; a
     * non-null input stream is closed in every case.
     */
    private String createTmpImageFile(InputStream imageFileStream) {
        if(imageFileStream == null) {
            return null;
        }

        String tmpImageFilePath = null;
        try {
            tmpImageFilePath = SdcardUtils.createTmpImageFilePath(SDKConfig.INSTANCE.getContext());
            File file = new File(tmpImageFilePath);
            // The inner finally closes the output stream even if a read or write throws, before
            // the outer handlers run.
            OutputStream outputStream = new FileOutputStream(file);
            try {
                int length = 6*1024;
                byte[] buffer = new byte[length];
                int amountRead;
                while ((amountRead = imageFileStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, amountRead);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            tmpImageFilePath = null;
            e.printStackTrace();
        } catch (IOException e) {
            tmpImageFilePath = null;
            e.printStackTrace();
        } finally {
            try {
                imageFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return tmpImageFilePath;
    }

    /**
     * Receives a JSON object with error_code and error_message, or null when the upload could not
     * be performed.
     */
    public static interface Callback {
        public void complete(JSONObject result);
    }

    public static class ImageUploadTask {
        private Callback mCallback;
        private Uri mFileUri;

        public ImageUploadTask(Callback callback, Uri uri) {
            this.mCallback = callback;
            this.mFileUri = uri;
        }

        /**
         * Expects params[0] to be the upload URL and params[1] the JSON parameter string; fewer
         * entries throw ArrayIndexOutOfBoundsException before anything is scheduled.
         */
        public void doInBackground(final String... params) {
            final String url = params[0];
            final String imageUploadParams = params[1];

            Async.run(()->{
                final JSONObject result = postObject(url, imageUploadParams, mFileUri);

                Async.runOnUiThread(()->{
                    mCallback.complete(result);
                });

            });
        }

        /**
         * Each top-level JSON value is sent in its toString form, so nested objects or arrays go
         * out as JSON text; an empty or null string sends no text fields. Any exception, including
         * one rethrown by formUpload, is printed and becomes a null result.
         */
        public JSONObject postObject(String url, String params, Uri fileUri) {
            Map<String, String> postParams = new LinkedHashMap<>();
            try {
                if (!TextUtils.isEmpty(params)) {
                    JSONObject jsonObject = new JSONObject(params);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        postParams.put(key, value.toString());
                    }
                }

                String imageFilePath = ImageUploadManager.getInstance().createTmpImageFile(fileUri);

                return formUpload(url, postParams, imageFilePath);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Fixed boundary used both in the Content-Type header and between the parts of the body.
         */
        private static final String BOUNDARY = "9431149156168";//边界标识
        private static final String PREFIX = "--";
        private static final String LINE_END = "\r\n";
        private static final String CONTENT_TYPE = "multipart/form-data";
        private static final String FORM_DATA_CONTENTTYPE = "application/octet-stream";
        /*
        * form表单上传
        * @param actionUrl 上传的服务器地址
        * @param params 表单中上传的数据
        * @param filePath 上传的文件路径
        * @return 服务器返回的数据
        */

        private static JSONObject formUpload(String actionUrl, Map<String, String> params, String filePath) throws Exception {
            HttpURLConnection conn = null;//连接
            DataOutputStream dos = null;//数据输出流
            try {
                // The connection waits up to 5 seconds to connect and 30 seconds for each read.
                URL url = new URL(actionUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoOutput(true);//输出
                conn.setDoInput(true);//输入
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);

                dos = new DataOutputStream(conn.getOutputStream());
                //表单参数
                if (params != null) {
                    StringBuffer sb = new StringBuffer();
                    Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String k = entry.getKey();
                        String v = entry.getValue();
                        // Entries with null values are skipped without advancing i, so no extra
                        // separator is written for them.
                        if (v == null) {
                            continue;
                        }
                        // Parts after the first are preceded by CRLF so each boundary starts on
                        // its own line; fields a=1 and b=2 give
                        // "--B\r\n...name=\"a\"\r\n\r\n1\r\n--B\r\n...name=\"b\"\r\n\r\n2".
                        if (i > 0) {
                            sb.append("\r\n");
                        }
                        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"" + k + "\"" + LINE_END + LINE_END);
                        sb.append(v);
                        i++;
                    }
                    // getBytes uses the platform default charset for field names and values.
                    dos.write(sb.toString().getBytes());
                }

                //上传文件
                File file = new File(filePath);
                String filename = file.getName();
                StringBuffer sb = new StringBuffer();
                // The leading CRLF ends the last text value; when there are no fields it simply
                // comes before the first boundary.
                sb.append(LINE_END);
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                // The part name is always "file", and the filename is the temp file's name rather
                // than anything taken from the Uri.
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"" + LINE_END);
                sb.append("Content-Type: " + FORM_DATA_CONTENTTYPE + LINE_END + LINE_END);
                dos.write(sb.toString().getBytes());
                DataInputStream is = new DataInputStream(new FileInputStream(file));
                try {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }

                // The closing delimiter is the boundary followed by two dashes, which ends the
                // multipart body.
                byte[] endData = (LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(endData);
                dos.flush();
                dos.close();
                // getResponseCode completes the request if needed and blocks until the status line
                // arrives.
                int code = conn.getResponseCode();
                JSONObject object = new JSONObject();
                Log.e("test", "=== respCode " + code);
                // Any 2xx status, 204 included, gives error_code 0; every other status gives 1.
                if ((code >= 200 && code < 300) || code == 204) {//判断是否上传成功
                    object.putOpt("error_code", 0);
                } else {
                    object.putOpt("error_code", 1);
                }
                StringBuffer responseConent = new StringBuffer();//存放返回的内容
                // Statuses of 400 and up are read from the error stream, all others from the
                // normal stream; a null stream leaves error_message empty.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with "\n", so the server's line endings are
                        // normalised and non-empty content always ends with a newline.
                        responseConent.append(line).append("\n");
                    }
                    reader.close();
                }
                object.putOpt("error_message", responseConent.toString());
                return object;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is printed and rethrown, and the finally block still disconnects
                // the connection.
                throw e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
