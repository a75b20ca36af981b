package com.app.pokktsdk.enums;

/**
 * Mediation network events counted per session and sent as "event".
 */
public enum NetworkTrackerEvents {
    MEDIATION_NETWORK_CALLED(0),
    MEDIATION_NETWORK_DEFAULTED(1);

    private int value;

    NetworkTrackerEvents(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
