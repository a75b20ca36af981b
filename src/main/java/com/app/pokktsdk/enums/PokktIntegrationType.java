package com.app.pokktsdk.enums;

/*
This enum defines the different types of integration in the pokkt sdk
integrator decides which of the content should be shown in pokkt

 */

public enum PokktIntegrationType {
    /**
     * These numbers are the values tryParse reads back, so changing one breaks that round trip for
     * anything already stored.
     */
    INTEGRATION_TYPE_ALL(0),
    INTEGRATION_TYPE_OFFERWALL_ONLY(1),
    INTEGRATION_TYPE_VIDEO_ONLY(2);

    private int   value;

    PokktIntegrationType(int Value) {
        this.value = Value;
    }

    public int getValue() { return value; }

    /**
     * Any value other than 1 or 2, including negatives, falls back to INTEGRATION_TYPE_ALL instead
     * of failing.
     */
    public static PokktIntegrationType tryParse(int val) {
        PokktIntegrationType integrationType;
        switch (val) {
            case 0:
                integrationType = INTEGRATION_TYPE_ALL;
                break;
            case 1:
                integrationType = INTEGRATION_TYPE_OFFERWALL_ONLY;
                break;
            case 2:
                integrationType = INTEGRATION_TYPE_VIDEO_ONLY;
                break;
            default:
                integrationType = INTEGRATION_TYPE_ALL;
                break;
        }
        return integrationType;
    }
}
