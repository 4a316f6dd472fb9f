/*
 * A text watcher that, after each edit, passes the listener the configured maximum minus the
 * current text length; the other two callbacks do nothing.
 */
package com.fenlerio.sleekapp.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports how many characters are left of a maximum after every change of the watched text.
 */
public class CharacterCountWatcher implements TextWatcher {

    private final int maxCharacters;
    private final CharacterCountListener listener;

    public CharacterCountWatcher(int maxCharacters, CharacterCountListener listener) {
        this.maxCharacters = maxCharacters;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The count goes negative once the text is longer than the maximum, e.g. 145 characters
        // against 140 gives -5; nothing here limits the input.
        listener.charRemaining(maxCharacters - s.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public interface CharacterCountListener {
        void charRemaining(int charLeft);
    }
}
