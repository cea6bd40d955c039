// Stand-in for the platform's organisation separation settings.
package kd.bos.servicehelper.org;

public class OrgSeparation {
    private final String fullNameSep;

    public OrgSeparation(String fullNameSep) {
        this.fullNameSep = fullNameSep;
    }

    public String getFullNameSep() {
        return fullNameSep;
    }
}
