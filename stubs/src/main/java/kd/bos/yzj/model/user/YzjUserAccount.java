// Stand-in for the platform's YzjUserAccount: the account (phone, e-mail) of a Yzj user.
package kd.bos.yzj.model.user;

public class YzjUserAccount {
    private final String phone;
    private final String email;

    public YzjUserAccount(String phone, String email) {
        this.phone = phone;
        this.email = email;
    }

    @Override
    public String toString() {
        return "YzjUserAccount{phone=" + phone + ", email=" + email + "}";
    }
}
