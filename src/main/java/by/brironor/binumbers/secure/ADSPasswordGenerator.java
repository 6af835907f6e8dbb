package by.brironor.binumbers.secure;

import android.content.Context;
import android.provider.Settings;

/**
 * PasswordGenerator's encoding, also tagged with the device, so the stored ads flag decodes only
 * on the device that wrote it.
 */
public class ADSPasswordGenerator {

    private static final String SEPARATOR = ":";

    public static String getBase64FromString(Context context, int index, String value) {
        return PasswordGenerator.getBase64FromString(getDeviceTag(context) + value, index);
    }

    public static String getStringFromBase64(Context context, String encoded, int index) {
        String decoded = PasswordGenerator.getStringFromBase64(encoded, index);
        String tag = getDeviceTag(context);
        if (!decoded.startsWith(tag)) {
            throw new IllegalArgumentException("The value was stored on another device");
        }
        return decoded.substring(tag.length());
    }

    private static String getDeviceTag(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + SEPARATOR;
    }
}
