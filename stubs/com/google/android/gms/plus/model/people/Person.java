/*
 * Stand-in for Google+ sign-in (a sign-in service, not served): a signed-in person.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;

    public Person(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
