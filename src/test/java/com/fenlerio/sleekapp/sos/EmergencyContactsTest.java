/*
 * Drives the emergency contact screens of a user with an active SOS plan, and checks what the app
 * sent by reading the backend's stored contacts back as JSON. setUp adds the plan before each test
 * body logs in, so the contact screens are available. BEN and showBen preload one primary contact
 * for the edit, delete and message tests, while the first test starts from an empty list. Each
 * test moves screen by screen through the rule's helpers and asserts the current fragment class
 * after every navigation.
 */
package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EditCustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragment;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts of an active SOS plan: a required field, add, edit, delete, customised messages. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {

    /**
     * Backend contact record with both toggles true, so the edit test can tell whether saving kept
     * them.
     */
    private static final String BEN = "{\"FirstName\": \"Ben\", \"LastName\": \"Lee\", \"MobileNumber\": \"+2348031234567\","
            + " \"RelationshipType\": 104, \"Country\": \"NGA\", \"IsPrimary\": true, \"NotifyUnsafe\": true}";

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() {
        // JUnit runs this before each test body, so the plan already exists when that test logs
        // in.
        t.server.addSosPlan(EMAIL, "SOS-30", true);
    }

    @Test
    public void contactWithoutFirstNameIsRefusedThenAddedInThePrimaryContactPlaceAndListed() {
        t.logInAndOpenMain();
        t.show(new EmergencyContactsFragment(), R.string.emergency_contacts);
        // With no contact stored, the row is found by its placeholder label; later tests find
        // Ben's row by the formatted primary_contact string instead.
        t.clickRow("Primary Contact", R.id.contactRow);
        assertTrue(t.current() instanceof NominateContactFragment);
        // A new contact has nothing to delete or customise, so both buttons are hidden; on Ben's
        // row they are shown.
        assertFalse(t.view(R.id.deleteContactButton).isShown());
        assertFalse(t.view(R.id.customiseMsgButton).isShown());
        t.type(R.id.lastNameEditText, "Obi");
        t.click(R.id.saveButton);
        assertEquals(t.main.getString(R.string.enter_first_name), ShadowToast.getTextOfLatestToast());
        // The refusal happens in the app: the toast appears and no AddEmergencyContact call
        // reaches the backend.
        assertFalse(t.server.calls().contains("AccountHolderService.svc/AddEmergencyContact"));

        t.fillContact("Cara", "Obi", "Friend", "+2348097654321");
        t.click(R.id.saveButton);

        assertTrue(t.current() instanceof EmergencyContactsFragment);
        assertEquals("Cara", t.server.emergencyContacts(EMAIL).get(0).get("FirstName").getAsString());
        assertNotNull(findText(t.current().getView(), "Cara Obi"));
    }

    @Test
    public void contactIsEditedFromItsRow() {
        showBen();
        // The row's label is the primary_contact resource formatted with the full name, so the
        // lookup follows its wording.
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.contactRow);
        assertEquals("Ben", t.text(R.id.firstNameEditText));
        assertTrue(t.view(R.id.deleteContactButton).isShown());
        assertTrue(t.view(R.id.customiseMsgButton).isShown());

        // Only the mobile number changes; the check below shows the save sent BEN's toggles back
        // unchanged.
        t.type(R.id.mobileNumberEditText, "+2348030000000");
        t.click(R.id.saveButton);

        assertTrue(t.current() instanceof EmergencyContactsFragment);
        JsonObject ben = t.server.emergencyContacts(EMAIL).get(0);
        assertEquals("+2348030000000", ben.get("MobileNumber").getAsString());
        assertTrue("toggles kept", ben.get("IsPrimary").getAsBoolean() && ben.get("NotifyUnsafe").getAsBoolean());
    }

    @Test
    public void contactIsDeletedFromTheListAfterConfirming() {
        showBen();
        // The row's delete button only opens a confirmation; button1 is the dialog's positive
        // button, and only after it is the contact removed.
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.deleteButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.server.emergencyContacts(EMAIL).isEmpty());
        assertEquals(t.main.getString(R.string.contact_deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** Ben as the primary contact, in the emergency contacts list. */
    private void showBen() {
        t.server.addEmergencyContact(EMAIL, BEN);
        t.logInAndOpenMain();
        t.show(new EmergencyContactsFragment(), R.string.emergency_contacts);
    }

    @Test
    public void customisedMessageCountsDownFrom200AndIsSaved() {
        t.server.addEmergencyContact(EMAIL, BEN);
        t.logInAndOpenMain();
        t.show(new CustomiseMessageFragment(), R.string.customise_message);
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.contactRow);
        assertTrue(t.current() instanceof EditCustomiseMessageFragment);

        t.type(R.id.safeMsgET, "I am safe, call me later.");
        // The 25 characters typed leave 200 - 25 = 175.
        assertEquals(t.main.getString(R.string.characters_left_text, "175"), t.text(R.id.safeMsgCharLeftText));
        // a field takes no more than the counted characters
        t.type(R.id.unsafeMsgET, String.join("", Collections.nCopies(230, "a")));
        // 230 characters are typed but the field keeps 200, so the counter shows 0 and the stored
        // message is exactly 200 long.
        assertEquals(t.main.getString(R.string.characters_left_text, "0"), t.text(R.id.unsafeMsgCharLeftText));
        t.click(R.id.saveButton);

        // Saving returns to the list of contacts to customise.
        assertTrue(t.current() instanceof CustomiseMessageFragment);
        JsonObject stored = t.server.emergencyContacts(EMAIL).get(0);
        assertEquals("I am safe, call me later.", stored.get("SafeMessage").getAsString());
        assertEquals(200, stored.get("UnsafeMessage").getAsString().length());
    }
}
