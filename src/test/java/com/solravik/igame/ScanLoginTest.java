package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.galnotra.sdk.base.activity.CustomScanActivity;
import com.galnotra.sdk.base.activity.LilithScanActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Scan login from the SDK's call: the account is checked with the server, the scan screen opens;
 * a picture with no code gives the screen's message and keeps it open, a picture of a QR code is
 * decoded and the scan-login page opens with the code, the account and "album"; the page's confirm
 * with the account the SDK handed it reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest extends CentreTestBase {

    @Test
    public void qrCodeFromAPictureOpensTheScanLoginPage() throws Exception {
        server.state().env("10001").features.add("login_qrcode");
        // the switch that also lets a guest scan
        server.state().env("10001").features.add("pup_auth");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startAndLoginGuest(() -> SDKConfig.INSTANCE.getConfigParams().isShowScanLoginEntrance());

        LilithSDK.getInstance(LilithUILess.class).startScanLogin(game);
        LilithScanActivity scan = waitForActivity(LilithScanActivity.class, 10_000);
        assertNotNull(out.toString(), scan);
        assertTrue(out.toString(), out.toString().contains("/v2/api/sdk/account/user -> 200"));
        Intent scanRequest = Shadows.shadowOf(scan).getNextStartedActivityForResult().intent;
        CustomScanActivity scanner = waitForActivity(CustomScanActivity.class, 10_000);
        assertNotNull(out.toString(), scanner);

        pick(scanner, picture(null));
        assertEquals(scanner.getString(com.galnotra.sdk.base.ui.R.string.lilith_sdk_scan_login_no_qrcode_detected),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        String code = "https://login.example/qr?code=abc123";
        pick(scanner, picture(code));
        assertTrue(scanner.isFinishing());
        ShadowActivity shadowScanner = Shadows.shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, shadowScanner.getResultCode());
        Shadows.shadowOf(scan).receiveResult(scanRequest, shadowScanner.getResultCode(), shadowScanner.getResultIntent());

        Uri page = Uri.parse(pageUrl(10_000));
        assertEquals(server.baseUrl(), page.getScheme() + "://" + page.getAuthority());
        assertEquals(code, page.getQueryParameter("qrCode"));
        assertEquals("100001", page.getQueryParameter("appUid"));
        assertEquals("album", page.getQueryParameter("from"));

        // the page's confirm, as the page sends it (Robolectric's WebView runs no page)
        String html = http(page.toString(), null);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        StringBuilder form = new StringBuilder();
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) {
            form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(Uri.encode(input.group(2)));
        }
        String confirmed = http(server.baseUrl() + action.group(1), form.toString());
        assertEquals(100001L, JsonParser.parseString(confirmed).getAsJsonObject().get("app_uid").getAsLong());
        assertTrue(out.toString(), out.toString().contains("scan login confirmed " + code + " by 100001"));
    }

    /** The body of a GET (form null) or a form POST. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the album button and answers the picker with the picture. */
    private void pick(CustomScanActivity scanner, Uri picture) {
        // the album button must still work after a collection (the picker launcher must be held)
        System.gc();
        scanner.findViewById(com.galnotra.sdk.base.ui.R.id.iv_scan_login_album).performClick();
        Intent request = Shadows.shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertNotNull(request.getAction());
        Shadows.shadowOf(scanner).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        pump();
    }

    /** A PNG of the QR code of the text, or a blank one when text is null. */
    private static Uri picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("scan", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}
