/*
 * Mutable holder tying a PokktNotificationEvents type to the id, timestamp and UUID of the
 * notification it concerns. All fields start null and are set one by one.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktNotificationEvents;

public class NotificationEventInfo {
    private PokktNotificationEvents eventType;
    private String notificationId;
    /**
     * The timestamp is held as a String and never parsed here, so its format is whatever the
     * caller supplies.
     */
    private String notificationTimestamp;
    private String notificationUUID;

    public PokktNotificationEvents getEventType() {
        return eventType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationTimestamp() {
        return notificationTimestamp;
    }

    public String getNotificationUUID() {
        return notificationUUID;
    }

    public void setEventType(PokktNotificationEvents eventType) {
        this.eventType = eventType;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationTimestamp(String notificationTimestamp) {
        this.notificationTimestamp = notificationTimestamp;
    }

    public void setNotificationUUID(String notificationUUID) {
        this.notificationUUID = notificationUUID;
    }
}
