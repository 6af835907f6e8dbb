package by.brironor.binumbers.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of SecurePreferences' stored values: Base64 of the value tagged with the index it
 * is stored under. A value read back with another index does not decode.
 */
public class PasswordGenerator {

    private static final String SEPARATOR = ":";

    public static String getBase64FromString(String value, int index) {
        return Base64.encodeToString((index + SEPARATOR + value).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getStringFromBase64(String encoded, int index) {
        String decoded = new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        String tag = index + SEPARATOR;
        if (!decoded.startsWith(tag)) {
            throw new IllegalArgumentException("The value was not stored under index " + index);
        }
        return decoded.substring(tag.length());
    }
}
