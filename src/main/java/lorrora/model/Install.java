/*
 * Holds one row of the installs table as plain fields with a getter and setter each, used both to
 * insert a row and to carry one read back.
 */
package lorrora.model;

/**
 * A locally stored offer install.
 */
public class Install {

    private int offerId;
    /**
     * Exposed as getPackage and setPackage, and stored in the table's package column.
     */
    private String packageName;
    private String appName;
    private String refId;
    private int credit;
    /**
     * completeInstall changes the stored row to "completed" but never touches an Install object
     * already read.
     */
    private String status;

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
