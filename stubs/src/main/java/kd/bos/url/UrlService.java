// Stand-in for the platform's UrlService: an image path becomes a full URL on the image server
// named by the input parameter "imageServer" (a path that already is a URL stays as it is).
package kd.bos.url;

import kd.bos.host.Host;

public class UrlService {
    public static String getImageFullUrl(String path) {
        String server = Host.section("parameters").getString("imageServer");
        if (server == null || path.matches("(?i)https?://.*")) {
            return path;
        }
        return server.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
