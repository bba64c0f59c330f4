package sh.lilith.lilithpsp.common.info;

/**
 * Advertising id from Google Play services: the shared com.seltavo.util client.
 */
public class GooglePlayServicesClient extends com.seltavo.util.GooglePlayServicesClient {
}
