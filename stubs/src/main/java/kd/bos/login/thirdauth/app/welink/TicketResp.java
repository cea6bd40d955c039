// Stand-in for the platform's TicketResp: a WeLink access token answer.
package kd.bos.login.thirdauth.app.welink;

public class TicketResp {
    private final String accessToken;

    public TicketResp(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccess_token() {
        return accessToken;
    }
}
