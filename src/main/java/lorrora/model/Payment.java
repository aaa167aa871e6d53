/*
 * Carries one offer as plain values with a getter and setter each: id and credit as ints, the
 * other fields as strings kept exactly as set.
 */
package lorrora.model;

/**
 * One offer, as OffersFragment's LoadOffersTask reads it.
 */
public class Payment {

    private int id;
    private String name;
    private String description;
    private String icon;
    /**
     * A string here, while Reward keeps its type as an int.
     */
    private String type;
    /**
     * Read and written through getPackage and setPackage, not through accessors named after the
     * field.
     */
    private String packageName;
    private String packageUrl;
    /**
     * An int, so a credit given as text must be parsed before setCredit.
     */
    private int credit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }
}
