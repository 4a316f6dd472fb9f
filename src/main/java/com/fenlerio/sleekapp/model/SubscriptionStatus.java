/*
 * Defines the subscription states as enum constants, each carrying its backend code.
 */
package com.fenlerio.sleekapp.model;

/**
 * Status codes of Wi-Fi and SOS alert subscriptions, as the backend sends them in "Status".
 * Callers compare them with getValue(), so the codes are:
 * NEW = 1 (bought or claimed, not yet activated), ACTIVE = 2, DEACTIVATED = 3 (expired or ended),
 * DELETED = 4. 0 is not a status: it means "no subscription" (an absent key reads as 0).
 */
public enum SubscriptionStatus {
    NEW(1),
    ACTIVE(2),
    DEACTIVATED(3),
    DELETED(4);

    /**
     * The code differs from ordinal() by one (NEW has ordinal 0 but code 1), so compare codes
     * through getValue, never through ordinal.
     */
    private final int value;

    SubscriptionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
