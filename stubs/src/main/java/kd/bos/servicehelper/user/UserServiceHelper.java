// Stand-in for the platform's UserServiceHelper: a user's default password is the input parameter
// "userDefaultPsw", else a random one; user changes are kept in Host.USER_CHANGES.
package kd.bos.servicehelper.user;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Host;

public class UserServiceHelper {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    public static String getUserDefaultPsw() {
        String password = Host.section("parameters").getString("userDefaultPsw");
        if (password != null) {
            return password;
        }
        StringBuilder generated = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            generated.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return generated.toString();
    }

    public void updateUserChange(List<Map<String, Object>> userChanges) {
        userChanges.forEach(change -> Host.USER_CHANGES.add(new LinkedHashMap<>(change)));
    }
}
