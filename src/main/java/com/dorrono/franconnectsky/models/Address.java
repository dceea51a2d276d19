package com.dorrono.franconnectsky.models;

/**
 * A contact's postal address. ContactAtivity keeps a list of this type; the address fields
 * themselves are held in Contact.
 */
public class Address {
}
