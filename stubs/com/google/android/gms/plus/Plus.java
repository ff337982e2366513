// Stand-in for Google Play Services (plus): Google+ people. The current person is made from the
// system property "gms.plus.gender" (0 male, 1 female, 2 other); without it there is no person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    private Plus() {}

    public static final Api<Void> API = new Api<>("Plus.API");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            // Play Services reads the signed-in account, not a system property.
            final String gender = System.getProperty("gms.plus.gender");
            if (gender == null || !client.hasConnectedApi(API)) {
                return null;
            }
            return new Person() {
                @Override
                public int getGender() {
                    return Integer.parseInt(gender);
                }
            };
        }
    };
}
