/*
 * Builds fixed, in-memory lists of regional contact entries for display, each with a title, a
 * colour and a list of phone or email options. getContactList and getEmergencyContactList create
 * Contact objects through the private ContactBuilder, which collects ContactOption objects made by
 * ContactOptionBuilder. Text and colours come from the app's string and colour resources through
 * the passed Context, so the lists are rebuilt on every call and need a usable Context. Because
 * the builders and ContactOption are inner classes, these methods run on an existing Contact
 * instance.
 */
package com.fenlerio.sleekapp.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.fenlerio.sleekapp.R;

import java.util.ArrayList;

public class Contact {

    /**
     * The three-argument constructor replaces this list rather than copying into it; the default
     * empty list covers a Contact made with the no-argument constructor.
     */
    private ArrayList<ContactOption> contactOptions = new ArrayList<>();
    private String contactTitle;
    /**
     * Holds a resolved colour value, not a resource id, as produced by ContextCompat.getColor in
     * the list methods.
     */
    private int bottomViewColor;

    /**
     * Titles shared by both list methods; they are plain text constants, not string resources, so
     * they do not follow the device language.
     */
    private static final String AUSTRALIA = "Australia", SINGAPORE = "Singapore",
            HONGKONG = "Hong Kong", MALAYSIA = "Malaysia", NEW_ZEALAND = "New Zealand";

    /**
     * Leaves the title null, the colour 0 and the option list empty. An instance made here can
     * call the list methods, which need an enclosing instance for the inner builders.
     */
    public Contact() {
    }


    /**
     * Stores the given list itself, so later changes to that list, for example from the builder
     * that made it, show up in this Contact.
     */
    public Contact(String contactTitle, ArrayList<ContactOption> contactOptions, int bottomViewColor) {
        this.contactTitle = contactTitle;
        this.contactOptions = contactOptions;
        this.bottomViewColor = bottomViewColor;
    }


    public int getBottomViewColor() {
        return bottomViewColor;
    }


    /**
     * Returns a new list of two entries, Australia then Singapore, each with two phone options
     * followed by one email option. Every call reads the strings and colours again, so the results
     * follow the current Context configuration.
     */
    public ArrayList<Contact> getContactList(Context context) {
        ArrayList<Contact> contactList = new ArrayList<>();

        contactList.add(new ContactBuilder()
                .setTitle(AUSTRALIA)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_pink))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.phone_number))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())

                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.international_phone_number))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())

                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.email))
                        .setContactOptionIcon(R.drawable.mail_black_chubb)
                        .setContactOptionType(ContactOptionType.EMAIL)
                        .getContactOption())
                .getContact());

        contactList.add(new ContactBuilder()
                .setTitle(SINGAPORE)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_green))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.singapore_phone_number_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())

                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.singapore_phone_number_2_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())

                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.email_5))
                        .setContactOptionIcon(R.drawable.mail_black_chubb)
                        .setContactOptionType(ContactOptionType.EMAIL)
                        .getContactOption())
                .getContact());


        return contactList;
    }

    public ArrayList<ContactOption> getContactOptions() {
        return contactOptions;
    }

    public String getContactTitle() {
        return contactTitle;
    }





    /**
     * Returns a new list of five entries in the order Australia, Singapore, Hong Kong, Malaysia,
     * New Zealand, each holding a single phone option with the call icon. The first two reuse the
     * colours given to them in getContactList.
     */
    public ArrayList<Contact> getEmergencyContactList(Context context) {
        ArrayList<Contact> contactList = new ArrayList<>();

        contactList.add(new ContactBuilder()
                .setTitle(AUSTRALIA)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_pink))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.australia_emergency_assistance_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())
                .getContact());

        contactList.add(new ContactBuilder()
                .setTitle(SINGAPORE)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_green))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.singapore_emergency_assistance_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())
                .getContact());

        contactList.add(new ContactBuilder()
                .setTitle(HONGKONG)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_sky_blue))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.hong_kong_emergency_assistance_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())
                .getContact());

        contactList.add(new ContactBuilder()
                .setTitle(MALAYSIA)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_separator_orange))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.malaysia_emergency_assistance_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())
                .getContact());

        contactList.add(new ContactBuilder()
                .setTitle(NEW_ZEALAND)
                .setBottomViewColor(ContextCompat.getColor(context, R.color.chubb_separator_blue))
                .addContactOption(new ContactOptionBuilder()
                        .setContactOptionName(context.getString(R.string.newzealand_emergency_assistance_chubb))
                        .setContactOptionIcon(R.drawable.call_black_chubb)
                        .setContactOptionType(ContactOptionType.PHONE)
                        .getContactOption())
                .getContact());
        return contactList;
    }

    /**
     * Tells the UI how to treat an option; the list methods pair PHONE with the call icon and
     * EMAIL with the mail icon.
     */
    public enum ContactOptionType {
        EMAIL, PHONE
    }



    /**
     * Collects the three values of one option; unset fields stay null or 0, and each
     * getContactOption call makes a new ContactOption from the current values.
     */
    private class ContactOptionBuilder {
        private String contactOptionName;
        private int contactOptionIcon;
        private ContactOptionType contactOptionType;

        private ContactOptionBuilder setContactOptionName(String contactOptionName) {
            this.contactOptionName = contactOptionName;
            return this;
        }

        private ContactOptionBuilder setContactOptionIcon(int contactOptionIcon) {
            this.contactOptionIcon = contactOptionIcon;
            return this;
        }

        private ContactOptionBuilder setContactOptionType(ContactOptionType contactOptionType) {
            this.contactOptionType = contactOptionType;
            return this;
        }

        private ContactOption getContactOption() {
            return new ContactOption(this.contactOptionName, this.contactOptionIcon, this.contactOptionType);
        }
    }

    /**
     * Keeps options in call order, so the order of addContactOption calls is the order shown.
     * getContact hands over this builder's own list, so calling it twice yields two Contacts
     * sharing one list.
     */
    private class ContactBuilder {
        private String title;
        private ArrayList<ContactOption> contactOptions = new ArrayList<>();
        private int bottomViewColor;

        public ContactBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        private ContactBuilder addContactOption(ContactOption contactOption) {
            contactOptions.add(contactOption);
            return this;
        }

        private ContactBuilder setBottomViewColor(int bottomViewColor) {
            this.bottomViewColor = bottomViewColor;
            return this;
        }

        public Contact getContact() {
            return new Contact(this.title, this.contactOptions, this.bottomViewColor);
        }

    }


    /**
     * Has getters but no setters, and its private constructor means only code within Contact can
     * create one. As a non-static inner class, each instance keeps a reference to the Contact
     * whose builder made it.
     */
    public class ContactOption {

        private String contactOptionName;
        private int contactOptionIcon;
        private ContactOptionType contactOptionType;


        /**
         * The icon is a drawable resource id and the name is the already resolved text of a string
         * resource.
         */
        private ContactOption(String title, int opticonIcon, ContactOptionType contactOptionType) {
            this.contactOptionName = title;
            this.contactOptionIcon = opticonIcon;
            this.contactOptionType = contactOptionType;
        }

        public int getContactOptionIcon() {
            return contactOptionIcon;
        }

        public String getContactOptionName() {
            return contactOptionName;
        }

        public ContactOptionType getContactOptionType() {
            return contactOptionType;
        }
    }

}
