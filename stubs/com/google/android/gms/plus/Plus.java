/*
 * Stand-in for Google+ (com.google.android.gms.plus), a shut-down profile service: a connected
 * client gets no current person.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api<Void> API = new Api<Void>();
    public static final People PeopleApi = new People();

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }
}
