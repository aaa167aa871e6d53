/*
 * Holds one catalogue reward with a getter and setter for each field: id, type, amount and points
 * as ints, currency and title as strings.
 */
package lorrora.model;

/**
 * A reward from the catalogue; type is the server's category (1 to 6).
 */
public class Reward {

    private int id;
    /**
     * RewardsAdapter chooses the icon from it: 1, 2 and 5 each have their own, 3, 4 and 6 share
     * one, and any other value shows the placeholder.
     */
    private int type;
    private String currency;
    private String title;
    private int amount;
    private int points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
