/*
 * Stand-in for gravatar-android 1.x (fr.tkeunebr.gravatar.Gravatar): builds the avatar URL of an
 * e-mail address, <base><md5 of the trimmed, lower-cased address>?s=<size>&d=404. The base is the
 * setting gravatar.url (a Java system property), by default https://www.gravatar.com/avatar/.
 */
package fr.tkeunebr.gravatar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class Gravatar {

    private Gravatar() {
    }

    public static Gravatar init() {
        return new Gravatar();
    }

    public RequestBuilder with(String email) {
        return new RequestBuilder(email);
    }

    public static final class RequestBuilder {

        private final String email;
        private int size = -1;
        private boolean force404;

        RequestBuilder(String email) {
            this.email = email;
        }

        public RequestBuilder size(int size) {
            this.size = size;
            return this;
        }

        public RequestBuilder force404() {
            this.force404 = true;
            return this;
        }

        public String build() {
            StringBuilder url = new StringBuilder(System.getProperty("gravatar.url", "https://www.gravatar.com/avatar/"));
            try {
                byte[] hash = MessageDigest.getInstance("MD5").digest(email.trim().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
                for (byte b : hash) {
                    url.append(String.format("%02x", b));
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String separator = "?";
            if (size > 0) {
                url.append(separator).append("s=").append(size);
                separator = "&";
            }
            if (force404) {
                url.append(separator).append("d=404");
            }
            return url.toString();
        }
    }
}
