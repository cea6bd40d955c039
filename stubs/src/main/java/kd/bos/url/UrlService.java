// Stand-in for the platform's UrlService (to be completed by issue 6).
package kd.bos.url;

public class UrlService {
    public static String getImageFullUrl(String path) {
        throw new UnsupportedOperationException("UrlService: issue 6");
    }
}
