// Stand-in for Google Play Services (plus): a Google+ person.
package com.google.android.gms.plus.model.people;

public interface Person {
    /** 0 male, 1 female, 2 other. */
    int getGender();
}
