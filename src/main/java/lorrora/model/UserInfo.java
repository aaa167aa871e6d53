/*
 * Holds one history entry as plain fields: credits and type as ints, source name and creation time
 * as strings.
 */
package lorrora.model;

/**
 * One history entry: source name, credits, creation time and entry type.
 */
public class UserInfo {

    private int id;
    private String sdkName;
    private int credits;
    /**
     * Kept as the text given; nothing here parses it as a time.
     */
    private String created;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
