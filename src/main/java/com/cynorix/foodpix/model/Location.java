/*
 * Holds the mail, phone and address of one location, all fixed at construction; FirebaseService
 * passes null for any field the database entry lacks.
 */
package com.cynorix.foodpix.model;

/**
 * Contact details of one of a restaurant's locations.
 */
public class Location {
    private String mail;
    private String phone;
    private String address;

    public Location(String mail, String phone, String address) {
        this.mail = mail;
        this.phone = phone;
        this.address = address;
    }

    public String getMail() {
        return mail;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
