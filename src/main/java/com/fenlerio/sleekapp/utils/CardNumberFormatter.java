/*
 * A text watcher that rewrites the edited text as its digits only, grouped by fours with single
 * spaces, and guards against the nested callback its own rewrite causes.
 */
package com.fenlerio.sleekapp.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number in blocks of four digits, e.g. "4111 1111 1111 1111". Anything that is not
 * a digit is dropped; the payment screen strips the spaces again before sending.
 */
public class CardNumberFormatter implements TextWatcher {

    /**
     * Set while this watcher rewrites the text, so its own change does not format again.
     */
    private boolean formatting;

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // For example, "4111-1111" strips to "41111111" and groups as "4111 1111", and a partial
        // "411111" becomes "4111 11"; a space goes before every index that is a positive multiple
        // of four.
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Replacing only when the text differs leaves an already grouped text untouched and ends
        // the chain of changes.
        if (!grouped.toString().equals(s.toString())) {
            // Editable.replace calls afterTextChanged again before it returns; the flag makes that
            // nested call return at once.
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
