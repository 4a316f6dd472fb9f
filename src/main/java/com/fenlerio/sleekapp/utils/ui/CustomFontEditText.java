/*
 * EditText that applies an XML-named font the same way as the custom button and adds checks on its
 * current text for forms: emptiness, email shape, password strength, length bounds and equality of
 * two fields. The length checks return true when the text fails them.
 */
package com.fenlerio.sleekapp.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.fenlerio.sleekapp.ResourceIds;
import com.fenlerio.sleekapp.UNWifiApp;

import java.util.regex.Pattern;

public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context) {
        super(context);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.CustomFontTextView);
            if (typedArray.getString(0) != null) {
                String fontName = typedArray
                        .getString(0);
                UNWifiApp application = (UNWifiApp) context.getApplicationContext();
                Typeface typeface = application.getTypeface(context, fontName);
                setTypeface(typeface);
            }
            typedArray.recycle();
        }
    }

    public String getValue() {
        return getText().toString();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }


    public boolean isValidEmail() {
        return Patterns.EMAIL_ADDRESS.matcher(getText()).matches();
    }

    public boolean isValidPassword() {
        // Requires a digit, one of *@#$%^&+=, a lowercase and an uppercase letter, no whitespace,
        // and 8 to 30 characters; "Abcdef1#" matches, while "abcdef1#" fails the uppercase
        // lookahead.
        String reg1 = "^((?=.*[0-9])(?=.*[*@#$%^&+=]))(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,30}$";
        Pattern pattern = Pattern.compile(reg1);
        return pattern.matcher(getText()).matches();

    }

    /**
     * Compares trimmed text, so "abc " and "abc" count as the same input.
     */
    public static boolean isSameInput(EditText editText1, EditText editText2) {
        return editText1.getText().toString().trim().equals(editText2.getText().toString().trim());
    }

    /**
     * True means the check failed: the text is over 50 characters, so 51 returns true and 50
     * returns false.
     */
    public boolean maxCharValidation() {
        return getText().length() > 50;
    }

    /**
     * True when the text is shorter than minValue; a minValue of 0 never returns true.
     */
    public boolean minCharValidation(int minValue) {
        return getText().length() < minValue;
    }

    /**
     * True when the length is outside 6 to 30, so 5 or 31 characters return true and 6 or 30
     * return false.
     */
    public boolean phoneNumberValidation() {
        return getText().length() < 6 || getText().length() > 30;
    }
}
