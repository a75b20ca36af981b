/*
 * A plain mutable holder for four strings (coin status, coin count, transaction id and message),
 * filled either all at once through the constructor or one by one through setters, and read back
 * unchanged through getters.
 */
package com.app.pokktsdk.model;

public class VideoResponse {

    private String coinStatus;

    /**
     * Kept as text, not a number, so no parsing or range check happens here and any numeric use
     * needs its own conversion.
     */
    private String coins;

    private String transactionId;

    private String message;

    /**
     * Stores each argument exactly as given, null included, with no validation.
     */
    public VideoResponse(String coinStatus, String coins, String transactionId, String message) {
        this.coinStatus = coinStatus;
        this.coins = coins;
        this.transactionId = transactionId;
        this.message = message;
    }

    /**
     * Leaves every field null until its setter runs, so any getter may return null.
     */
    public VideoResponse() {

    }

    public String getCoinStatus() {
        return coinStatus;
    }

    public String getCoins() {
        return coins;
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setCoinStatus(String coinStatus) {
        this.coinStatus = coinStatus;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
