/*
 * Holds a referred user's first name, status, picture reference and registration date, all as
 * strings with a getter and setter each.
 */
package lorrora.model;

/**
 * A referred user as the referral lists show it.
 */
public class Profile {

    private String firstName;
    private String status;
    private String profilePic;
    /**
     * Kept as the text given; nothing here parses or formats it.
     */
    private String registrationDate;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }
}
