/*
 * setUp fills the whole registration form for a user the test server doesn't know yet. The tests
 * then either apply a valid promo code and register, or apply an unknown code and try to register.
 * Results are read back from the screen, the started intent, the stored login, and the server's
 * account record and call log.
 */
package com.fenlerio.sleekapp.account;

import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.RegistrationActivity;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration with a promo code, then the automatic login; and a wrong promo code that stops it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * This address differs from AppTestSupport.EMAIL, so registering creates a new account holder
     * instead of meeting an existing one.
     */
    private static final String EMAIL = "ben@mail.example";

    @Rule
    public final AppTestSupport t = new AppTestSupport();
    private RegistrationActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(R.id.firstNameEditText, "Ben");
        type(R.id.lastNameEditText, "Okafor");
        // The country is chosen from a picker, not typed, so the field is tapped and an entry
        // picked.
        t.click(screen, R.id.countryTextView);
        t.pick("Nigeria");
        type(R.id.phoneNumberEditText, "+2348031234567");
        type(R.id.emailEditText, EMAIL);
        type(R.id.passwordEditText, "Secret123@");
        type(R.id.retypePasswordEditText, "Secret123@");
        screen.findViewById(R.id.termsConditionView1).performClick();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithPromoCodeThenLogsIn() {
        type(R.id.promoCodeEditText, "WELCOME");
        t.click(screen, R.id.applyPromoCodeButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appliedLayout).getVisibility());

        screen.findViewById(R.id.registerButton).performClick();
        // Registration and the login after it run asynchronously. peek leaves the intent queued so
        // the next line can take it.
        await("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This extra tells Main that it was opened straight after a registration.
        assertTrue(next.getBooleanExtra(screen.getString(R.string.registration_completed), false));
        assertEquals("Ben", t.server.accountHolder(EMAIL).get("FirstName").getAsString());
        // The name picked as "Nigeria" reaches the server as its ISO 3166 alpha-3 code.
        assertEquals("NGA", t.server.accountHolder(EMAIL).get("CountryCodeIso3").getAsString());
        assertNotNull(AppPreferences.getLoginResponse(app()).getTokenId());
        // Registering also turns stay-logged-in on.
        assertTrue(AppPreferences.isStayLoggedInEnabled(app()));
        // Comparing the whole list checks the order (the code is validated once, the account
        // added, then the login) and that no other call was made.
        assertEquals(Arrays.asList("PublicService.svc/ValidateRegistrationPromoCode",
                "PublicService.svc/AddAccountHolder", "AuthenticationService.svc/LoginExtended"), t.server.calls());
    }

    @Test
    public void wrongPromoCodeIsRefusedAndStopsTheRegistration() {
        type(R.id.promoCodeEditText, "NOSUCHCODE");
        t.click(screen, R.id.applyPromoCodeButton);
        // crossIconLayout shows the refusal beside the promo-code field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crossIconLayout).getVisibility());
        assertEquals(screen.getString(R.string.promo_code_not_found_chubb),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // button2 is the dialog's negative button, which dismisses the refusal.
        t.tapDialog(android.R.id.button2);

        screen.findViewById(R.id.registerButton).performClick();
        t.settle();
        // Registering is refused while the code is not validated, and no account holder reaches
        // the server.
        assertEquals(screen.getString(R.string.please_validate_promo_code_chubb), ShadowToast.getTextOfLatestToast());
        assertNull(t.server.accountHolder(EMAIL));
    }
}
