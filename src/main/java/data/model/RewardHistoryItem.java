/*
 * Holds one redeemed reward as plain fields filled through setters, with getters for the created
 * time, title and amount.
 */
package data.model;

/**
 * One redeemed reward in the redeem history.
 */
public class RewardHistoryItem {

    private int id;
    private String orderId;
    private int offerId;
    /**
     * Kept as the text given; nothing here parses it as a date.
     */
    private String created;
    private String title;
    private String isActive;
    /**
     * An int, so an amount given as text must be parsed before setAmount.
     */
    private int amount;

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
