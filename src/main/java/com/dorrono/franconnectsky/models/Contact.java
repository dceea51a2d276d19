/*
 * Holds one picked contact as plain strings, one field per detail, with no checks in any setter.
 * The name and phone fields have getters as well as setters, while email, city, state, zipcode,
 * country and address can only be set, so within this class they are reachable only by field-based
 * serializers such as Gson.
 */
package com.dorrono.franconnectsky.models;

/**
 * A device contact picked in ContactAtivity; Gson writes its fields into contact_json.
 */
public class Contact {

    private String contactFirstName;
    private String contactLastName;
    /**
     * phoneNumbers, mobileNumbers and emailIds are each a single String despite their plural
     * names, and no list type is involved.
     */
    private String phoneNumbers;
    private String mobileNumbers;
    private String emailIds;
    private String city;
    private String state;
    private String zipcode;
    private String country;
    private String address;

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getMobileNumbers() {
        return mobileNumbers;
    }

    public void setMobileNumbers(String mobileNumbers) {
        this.mobileNumbers = mobileNumbers;
    }

    public void setEmailIds(String emailIds) {
        this.emailIds = emailIds;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
