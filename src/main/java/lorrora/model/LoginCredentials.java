package lorrora.model;

/**
 * A user looked up by referral id: name, active flag (in email) and referral id (in token).
 */
public class LoginCredentials {

    private String name;
    private String email;
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
