/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here
 * serves: only the members this app calls. Login is done by LINE (the app, or LINE's web login in
 * a browser) and comes back as an activity result read by LineLoginApi.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.UUID;

public class LineLoginApi {
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final String AUTHORIZE_URL = "https://access.line.me/oauth2/v2.1/authorize";

    /** The LINE app when installed, LINE's web login otherwise. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        StringBuilder scope = new StringBuilder();
        for (Scope s : params.getScopes()) {
            if (scope.length() > 0) {
                scope.append(' ');
            }
            scope.append(s.getCode());
        }
        Uri.Builder uri = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", channelId == null ? "" : channelId)
                .appendQueryParameter("scope", scope.toString())
                .appendQueryParameter("state", UUID.randomUUID().toString());
        if (params.getUILocale() != null) {
            uri.appendQueryParameter("ui_locales", params.getUILocale().toLanguageTag());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        Intent app = new Intent(intent).setPackage(LINE_PACKAGE);
        if (app.resolveActivity(context.getPackageManager()) != null) {
            return app;
        }
        return intent;
    }

    /** A missing result (back pressed, nothing answered) is a cancel. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("line_login_response_code")) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError(-1, "no login result"));
        }
        LineApiResponseCode code;
        try {
            code = LineApiResponseCode.valueOf(intent.getStringExtra("line_login_response_code"));
        } catch (Exception e) {
            code = LineApiResponseCode.INTERNAL_ERROR;
        }
        String idToken = intent.getStringExtra("line_login_id_token");
        String userId = intent.getStringExtra("line_login_user_id");
        String error = intent.getStringExtra("line_login_error");
        return new LineLoginResult(code,
                idToken == null ? null : new LineIdToken(idToken),
                userId == null ? null : new LineProfile(userId, intent.getStringExtra("line_login_display_name")),
                error == null ? null : new LineApiError(-1, error));
    }
}
