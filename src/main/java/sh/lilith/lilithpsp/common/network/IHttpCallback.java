package sh.lilith.lilithpsp.common.network;

import org.json.JSONObject;

public interface IHttpCallback {
    void success(JSONObject jsonObject);

    void fail();
}
