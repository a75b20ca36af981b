/*
 * Lists the SDK's failure conditions as enum constants, each pairing a group label with a readable
 * message. Callers read the group through getErrorGroup to tell the kind of failure (permission,
 * connectivity, Google Play, config, manager state or database) and the message through
 * getErrorDescription for display or logs. ERROR_NONE sits in the POKKT_MANAGER group with the
 * text "No Error", so a value of this type can also report success.
 */
package com.app.pokktsdk.enums;

/*
defined all the error codes of different components

*/
public enum ErrorCode {

    /**
     * The first argument is the group and the second the message; each PERMISSION entry names the
     * manifest permission that is missing.
     */
    PERMISSSION_ERROR_INTERNET("PERMISSION","Please add android.permission.INTERNET permission in manifest"),
    PERMISSSION_ERROR_READ_PHONE_STATE("PERMISSION","Please add android.permission.READ_PHONE_STATE permission in manifest"),
    PERMISSSION_ERROR_ACCESS_NETWORK_STATE("PERMISSION","Please add android.permission.ACCESS_NETWORK_STATE permission in manifest"),
    PERMISSSION_ERROR_WAKE_LOCK("PERMISSION","Please add android.permission.WAKE_LOCK permission in manifest"),
    PERMISSSION_ERROR_WRITE_EXTERNAL_STORAGE("PERMISSION","Please add android.permission.WRITE_EXTERNAL_STORAGE permission in manifest"),
    ERROR_NO_CONNECTION("INTERNET","Problem connecting to the internet. Please Check your Internet connection."),
    ERROR_GOOGLEPLAY_UNAVAILABLE("GOOGLE_PLAY","Google play services not available"),
    ERROR_GOOGLEPLAY_API_EXCEPTION("GOOGLE_PLAY","Google play services APIs not working"),
    ERROR_APPLICATION_ID("POKKT_CONFIG","Please set the Application id in PokktConfig."),
    ERROR_SECURITY_KEY("POKKT_CONFIG","Please set the security Key in PokktConfig."),
    ERROR_POKKT_UNINITIALIZED("POKKT_MANAGER","Please intialize the pokkt manager."),
    ERROR_RESOURCE_UNAVAILABLE("POKKT_MANAGER","Please intialize the resources for Activity."),
    ERROR_NONE("POKKT_MANAGER","No Error"),
    ERROR_OFFER_TABLE_UPDATE("DATABASE","Failed To Update Offer Table !!"),
    ERROR_OFFER_TABLE_INSERT("DATABASE","Failed To Insert Into Offer Table !!"),
    ERROR_NOTIFICATION_TABLE_INSERT("DATABASE","Failed To Insert Into Notification Table !!"),
    ERROR_DATABASE_OPEN("DATABASE","Failed To Open Database !!"),
    ERROR_TRANSACTION_TABLE_INSERT("DATABASE","Failed To Insert Into Transaction Table !!");



    /**
     * These fields are package-visible and not final, and each constant is one shared instance, so
     * a change made here is seen everywhere that constant is used.
     */
    String errorGroup;
    String description;

    ErrorCode(String errorGroup,String description)
    {
        this.errorGroup= errorGroup;
        this.description= description;
    }

    public String getErrorDescription()
    {
        return description;
    }

    public String getErrorGroup()
    {
        return errorGroup;
    }
}
