/*
 * Stand-in for a Google+ person (com.google.android.gms.plus.model.people): the profile fields
 * the code reads.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    boolean hasName();

    Name getName();

    boolean hasNickname();

    String getNickname();

    boolean hasDisplayName();

    String getDisplayName();

    boolean hasGender();

    int getGender();

    boolean hasBirthday();

    String getBirthday();

    boolean hasRelationshipStatus();

    int getRelationshipStatus();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    /**
     * The Google+ library's Person.Gender also defines OTHER as 2.
     */
    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }

    /**
     * The Google+ library defines further statuses after ITS_COMPLICATED.
     */
    final class RelationshipStatus {
        public static final int SINGLE = 0;
        public static final int IN_A_RELATIONSHIP = 1;
        public static final int ENGAGED = 2;
        public static final int MARRIED = 3;
        public static final int ITS_COMPLICATED = 4;
    }
}
