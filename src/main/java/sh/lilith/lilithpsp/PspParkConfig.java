package sh.lilith.lilithpsp;

import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * Where the customer-service app id comes from: the park config (ParkConfig.json keys
 * "park_psp_app_id" and "park_psp_customer_service_email") when it names one, else the id the
 * game passes to setUpCustomerService.
 */
public class PspParkConfig {
    public static final String KEY_PSP_APP_ID = "park_psp_app_id";
    public static final String KEY_CUSTOMER_SERVICE_EMAIL = "park_psp_customer_service_email";
    public static final String KEY_SERVER_REGION = "park_game_publish_region";

    /** Set once the game chose the PSP debug mode itself. */
    public static boolean pspDebugManuallySet = false;

    private static String sManualPspAppId = "";

    public static boolean isConfigDriven() {
        return !TextUtils.isEmpty(SDKConfig.INSTANCE.getParkConfigString(KEY_PSP_APP_ID));
    }

    public static void updatePspAppId(String pspAppId) {
        sManualPspAppId = pspAppId == null ? "" : pspAppId;
    }

    public static String getPspAppId() {
        return isConfigDriven() ? SDKConfig.INSTANCE.getParkConfigString(KEY_PSP_APP_ID) : sManualPspAppId;
    }

    public static String getCustomerServiceEmail() {
        return SDKConfig.INSTANCE.getParkConfigString(KEY_CUSTOMER_SERVICE_EMAIL);
    }

    /**
     * Without a PSP app id the page cannot open; an email address configured instead is shown.
     */
    public static boolean shouldShowEmailFallback(String pspAppId, String customerServiceEmail) {
        return TextUtils.isEmpty(pspAppId) && customerServiceEmail != null && !customerServiceEmail.trim().isEmpty();
    }

    public static String getMode() {
        return isConfigDriven() ? "config_driven" : "manual";
    }

    public static String getConfigSource() {
        return isConfigDriven() ? "park_config" : "game";
    }

    public static String getParkServerRegion() {
        return SDKConfig.INSTANCE.getParkConfigString(KEY_SERVER_REGION);
    }
}
