package com.app.pokktsdk.model;

/**
 * The user's social-network profile, filled by the Facebook and Google+ accessors and copied into
 * the user details by PokktUtils.populateConfigOptionalParams. Fields stay null until known.
 */
public class Profile {

    private static final Profile snsProfile = new Profile();

    public String facebookId;
    public String name;
    public String sex;
    public String birthday;
    public String age;
    public String maritalStatus;

    public static Profile getSNSProfile() {
        return snsProfile;
    }
}
