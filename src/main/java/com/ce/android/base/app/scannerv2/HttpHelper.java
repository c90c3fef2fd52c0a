package com.ce.android.base.app.scannerv2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Network helpers of the scanner.
 */
public final class HttpHelper {

    private static final int TIMEOUT_MILLIS = 10000;

    private HttpHelper() {
    }

    /**
     * Asks the server of an http or https URI for it with HEAD, without following redirects, and
     * returns where a redirect (301, 302, 303, 307, 308) points, resolved against the URI. Any
     * other answer, or another scheme, returns the URI itself.
     *
     * @throws IOException when the server cannot be reached
     */
    public static URI unredirect(URI uri) throws IOException {
        // Other schemes get no network call.
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return uri;
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        // Not following redirects keeps the first answer's Location readable. One call follows one
        // hop only.
        connection.setInstanceFollowRedirects(false);
        // HEAD asks for the headers only, so no body is downloaded.
        connection.setRequestMethod("HEAD");
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            switch (connection.getResponseCode()) {
                case 301:
                case 302:
                case 303:
                case 307:
                case 308:
                    String location = connection.getHeaderField("Location");
                    if (location != null) {
                        try {
                            // A relative Location such as "/a" is resolved against the asked URI.
                            // A malformed one gives the URI back.
                            return uri.resolve(location);
                        } catch (IllegalArgumentException e) {
                            return uri;
                        }
                    }
                    return uri;
                default:
                    return uri;
            }
        } finally {
            // In finally so the connection is closed on every return, and also when
            // getResponseCode throws.
            connection.disconnect();
        }
    }
}
