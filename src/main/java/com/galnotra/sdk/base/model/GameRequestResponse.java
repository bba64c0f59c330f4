package com.galnotra.sdk.base.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * App requests (game invitations and gifts between friends) pulled from the server, kept as the
 * server's JSON so the game reads every field it knows.
 */
public class GameRequestResponse implements Serializable {

    private final String json;

    private GameRequestResponse(String json) {
        this.json = json;
    }

    public static GameRequestResponse parse(JSONObject data) {
        return new GameRequestResponse(data == null ? "{}" : data.toString());
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
