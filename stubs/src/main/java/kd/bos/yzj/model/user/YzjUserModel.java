// Stand-in for the platform's YzjUserModel: a user as the Yzj IM receives it.
package kd.bos.yzj.model.user;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Holds a user's fields, which can be set but not read back one at a time; toString lists them all
 * by reflection through commons-lang3's ReflectionToStringBuilder.
 */
public class YzjUserModel {
    private YzjUserAccount account;
    private List<String> addSuperiorList;
    private String birthday;
    private List<String> chargeOrgList;
    private String department;
    private long departmentID;
    private String email;
    private String gender;
    private String identityId;
    private String jobNo;
    private String jobTitle;
    private String leaderOpenId;
    private String name;
    private String openId;
    private String operMsg;
    private boolean operSuccess;
    private int orgUserType;
    private List<Map<String, String>> partJob;
    private String phone;
    private String photoUrl;
    private String regSource;
    private String status;
    private int weights;
    private String yzjOrgId;

    public void setAccount(YzjUserAccount account) {
        this.account = account;
    }

    public void setAddSuperiorList(List<String> addSuperiorList) {
        this.addSuperiorList = addSuperiorList;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setChargeOrgList(List<String> chargeOrgList) {
        this.chargeOrgList = chargeOrgList;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDepartmentID(long departmentID) {
        this.departmentID = departmentID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLeaderOpenId(String leaderOpenId) {
        this.leaderOpenId = leaderOpenId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOperMsg(String operMsg) {
        this.operMsg = operMsg;
    }

    public void setOperSuccess(boolean operSuccess) {
        this.operSuccess = operSuccess;
    }

    public void setOrgUserType(int orgUserType) {
        this.orgUserType = orgUserType;
    }

    public void setPartJob(List<Map<String, String>> partJob) {
        this.partJob = partJob;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRegSource(String regSource) {
        this.regSource = regSource;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWeights(int weights) {
        this.weights = weights;
    }

    public void setYzjOrgId(String yzjOrgId) {
        this.yzjOrgId = yzjOrgId;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
