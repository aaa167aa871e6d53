package lorrora.model;

/**
 * A user looked up by referral id: name, active flag and referral id.
 */
public class LoginCredentials {

    private String name;
    private String isActive;
    private String referralId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }
}
