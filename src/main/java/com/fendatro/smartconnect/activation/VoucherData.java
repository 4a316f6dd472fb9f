/*
 * Immutable holder for a voucher activation; the constructor performs no validation, so null or
 * empty values reach ActivationManager as given.
 */
package com.fendatro.smartconnect.activation;

/**
 * What a voucher activation sends: the voucher code, the user's e-mail address and name, and the
 * company (customer) id. ActivationManager rejects an empty voucher with code 210.
 */
public class VoucherData {

    private final String voucher;

    private final String email;

    private final String firstName;

    private final String lastName;

    private final String companyId;

    /**
     * The arguments are stored as given, in this order: voucher, email, first name, last name,
     * company id.
     */
    public VoucherData(String voucher, String email, String firstName, String lastName, String companyId) {
        this.voucher = voucher;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyId = companyId;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyId() {
        return companyId;
    }
}
