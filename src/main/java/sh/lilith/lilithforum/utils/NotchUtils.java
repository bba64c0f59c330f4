package sh.lilith.lilithforum.utils;

/**
 * Notch handling for the forum screen: the same as the customer-service page's
 * sh.lilith.lilithpsp.utils.NotchUtils.
 */
public class NotchUtils extends sh.lilith.lilithpsp.utils.NotchUtils {
}
