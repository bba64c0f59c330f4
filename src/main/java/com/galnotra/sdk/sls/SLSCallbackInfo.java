/*
 * Holds the settings used for log uploading, all as strings: key id and secret, security token,
 * endpoints, project and logstore names for several log targets, and an expiry. It is a plain
 * Serializable bean. Three of its fields carry Gson SerializedName annotations. Getters return the
 * fields as stored, with no checks.
 */
package com.galnotra.sdk.sls;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SLSCallbackInfo implements Serializable {

    /**
     * Every field starts as an empty string, so an unset value reads as "" rather than null unless
     * a setter or deserializer writes null.
     */
    private String access_key_id = "";
    private String access_key_secret = "";
    private String endpoint = "";
    private String expedite_endpoint = "";
    private String logstore = "";
    private String project = "";
    private String project_game = "";
    private String logstore_game = "";
    private String security_token = "";
    private String expiration_seconds = "";
    private String dgc_log_store_name = "";
    private String dgc_project_name = "";
    private String sdk_error_logstore = "";

    /**
     * The explicit names equal the field names, so these JSON keys stay fixed even if a Gson
     * naming policy or a field rename would otherwise change them.
     */
    @SerializedName("ipa_project")
    private String ipa_project = "";

    @SerializedName("ipa_endpoint")
    private String ipa_endpoint = "";

    @SerializedName("ipa_secret_key")
    private String ipa_secret_key = "";

    /**
     * Being static, it belongs to no instance and is not part of any object's serialized form.
     */
    private static SLSCallbackInfo instance;

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }

    public void setSdk_error_logstore(String sdk_error_logstore) {
        this.sdk_error_logstore = sdk_error_logstore;
    }

    public String getDgc_log_store_name() {
        return dgc_log_store_name;
    }

    public void setDgc_log_store_name(String dgc_log_store_name) {
        this.dgc_log_store_name = dgc_log_store_name;
    }

    public String getDgc_project_name() {
        return dgc_project_name;
    }

    public void setDgc_project_name(String dgc_project_name) {
        this.dgc_project_name = dgc_project_name;
    }

    /**
     * The getter uses camel case while its setter keeps the underscore name, so code that finds
     * the pair by bean naming must use both spellings.
     */
    public String getAccessKeyId() {
        return access_key_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public String getAccessKeySecret() {
        return access_key_secret;
    }

    public void setAccess_key_secret(String access_key_secret) {
        this.access_key_secret = access_key_secret;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public void setExpedite_endpoint(String expedite_endpoint) {
        this.expedite_endpoint = expedite_endpoint;
    }

    public String getSecurityToken() {
        return security_token;
    }

    public void setSecurity_token(String security_token) {
        this.security_token = security_token;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getProject_game() {
        return project_game;
    }

    public void setProject_game(String project_game) {
        this.project_game = project_game;
    }

    public String getLogstore_game() {
        return logstore_game;
    }

    public void setLogstore_game(String logstore_game) {
        this.logstore_game = logstore_game;
    }

    public String getLogstore() {
        return logstore;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Kept as text, so callers that need a number of seconds must parse it and handle "" when it
     * is unset.
     */
    public String getExpiration_seconds() {
        return expiration_seconds;
    }

    public void setExpiration_seconds(String expiration_seconds) {
        this.expiration_seconds = expiration_seconds;
    }

    public String getIpa_project() {
        return ipa_project;
    }

    public void setIpa_project(String ipa_project) {
        this.ipa_project = ipa_project;
    }

    public String getIpa_endpoint() {
        return ipa_endpoint;
    }

    public void setIpa_endpoint(String ipa_endpoint) {
        this.ipa_endpoint = ipa_endpoint;
    }

    public String getIpa_secret_key() {
        return ipa_secret_key;
    }

    public void setIpa_secret_key(String ipa_secret_key) {
        this.ipa_secret_key = ipa_secret_key;
    }

    /**
     * Builds one line of name='value' pairs; the values read through getters come from the same
     * fields, so the output matches direct field reads. project_game and logstore_game are not
     * included.
     */
    @Override
    public String toString() {
        return "SLSCallbackInfo{" +
                "access_key_id='" + access_key_id + '\'' +
                ", access_key_secret='" + access_key_secret + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", expedite_endpoint='" + expedite_endpoint + '\'' +
                ", logstore='" + getLogstore() + '\'' +
                ", project='" + getProject() + '\'' +
                ", security_token='" + security_token + '\'' +
                ", expiration_seconds='" + expiration_seconds + '\'' +
                ", dgc_log_store_name='" + getDgc_log_store_name() + '\'' +
                ", dgc_project_name='" + getDgc_project_name() + '\'' +
                ", sdk_error_logstore='" + getSdk_error_logstore() + '\'' +
                ",ipa_project=" + '\'' + ipa_project + '\'' +
                ",ipa_endpoint=" + '\'' + ipa_endpoint + '\'' +
                ",ipa_secret_key=" + '\'' + ipa_secret_key + '\'' +
                '}';
    }
}
