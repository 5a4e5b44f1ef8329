/*
 * Stand-in for the Facebook Login SDK and Google Sign-In: no provider can be reached here, so
 * signing in with a provider yields that provider's access token for the given e-mail address
 * straight away. The token is "<provider>:<email>" in URL-safe Base64; the backend stand-in reads
 * it back to know who signed in.
 */
package signin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class SignIn {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    public static String accessToken(String provider, String email) {
        String account = provider + ":" + email;
        return Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
