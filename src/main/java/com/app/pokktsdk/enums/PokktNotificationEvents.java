package com.app.pokktsdk.enums;

/**
 * Local notification events sent as "event".
 */
public enum PokktNotificationEvents {
    NOTIFICATION_SHOWN(0),
    NOTIFICATION_CLICKED(1);

    private int value;

    PokktNotificationEvents(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
