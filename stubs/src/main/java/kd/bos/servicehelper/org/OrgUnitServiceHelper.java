// Stand-in for the platform's OrgUnitServiceHelper: the separator of organisation full names is the
// input parameter "fullNameSep", "_" by default.
package kd.bos.servicehelper.org;

import kd.bos.host.Host;

public class OrgUnitServiceHelper {
    public static OrgSeparation getOrgSeparation() {
        String sep = Host.section("parameters").getString("fullNameSep");
        return new OrgSeparation(sep == null ? "_" : sep);
    }
}
