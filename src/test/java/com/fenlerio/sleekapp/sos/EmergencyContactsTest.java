package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment2;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts of an active SOS plan: list, add, edit, delete, a required field, customised messages. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {

    private static final String BEN = "{\"FirstName\": \"Ben\", \"LastName\": \"Lee\", \"MobileNumber\": \"+2348031234567\","
            + " \"RelationshipType\": 104, \"Country\": \"NGA\", \"IsPrimary\": true, \"NotifyUnsafe\": true}";

    private final SosTestSupport t = new SosTestSupport();

    @Before
    public void setUp() throws Exception {
        t.start();
        t.server.addSosPlan(SosTestSupport.EMAIL, "SOS-30", true);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private String email() {
        return SosTestSupport.EMAIL;
    }

    @Test
    public void contactIsAddedInThePrimaryContactPlaceAndListed() {
        t.logInAndOpenMain();
        t.show(new EmergencyContactsFragment(), R.string.emergency_contacts);
        t.clickRow("Primary Contact", R.id.contactRow);
        assertTrue(t.current() instanceof NominateContactFragment);

        t.type(R.id.firstNameEditText, "Cara");
        t.type(R.id.lastNameEditText, "Obi");
        t.click(R.id.relationTypeTextView);
        t.pick("Friend");
        t.type(R.id.mobileNumberEditText, "+2348097654321");
        t.click(R.id.saveButton);

        assertTrue(t.current() instanceof EmergencyContactsFragment);
        assertEquals("Cara", t.server.emergencyContacts(email()).get(0).get("FirstName").getAsString());
        assertNotNull(SosTestSupport.findText(t.current().getView(), "Cara Obi"));
    }

    @Test
    public void contactIsEditedFromItsRow() {
        t.server.addEmergencyContact(email(), BEN);
        t.logInAndOpenMain();
        t.show(new EmergencyContactsFragment(), R.string.emergency_contacts);
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.contactRow);
        assertEquals("Ben", ((TextView) t.view(R.id.firstNameEditText)).getText().toString());

        t.type(R.id.mobileNumberEditText, "+2348030000000");
        t.click(R.id.saveButton);

        assertTrue(t.current() instanceof EmergencyContactsFragment);
        assertEquals("+2348030000000", t.server.emergencyContacts(email()).get(0).get("MobileNumber").getAsString());
    }

    @Test
    public void contactIsDeletedFromTheListAfterConfirming() {
        t.server.addEmergencyContact(email(), BEN);
        t.logInAndOpenMain();
        t.show(new EmergencyContactsFragment(), R.string.emergency_contacts);
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.deleteButton);
        t.tapDialog(android.R.id.button1);

        assertTrue(t.server.emergencyContacts(email()).isEmpty());
        assertEquals(t.main.getString(R.string.contact_deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactWithoutFirstNameIsRefused() {
        t.logInAndOpenMain();
        t.show(new NominateContactFragment(), R.string.emergency_contacts);
        t.type(R.id.lastNameEditText, "Obi");
        t.click(R.id.saveButton);

        assertEquals(t.main.getString(R.string.enter_first_name), ShadowToast.getTextOfLatestToast());
        assertFalse(t.server.calls().contains("AccountHolderService.svc/AddEmergencyContact"));
    }

    @Test
    public void customisedMessageCountsDownFrom200AndIsSaved() {
        t.server.addEmergencyContact(email(), BEN);
        t.logInAndOpenMain();
        t.show(new CustomiseMessageFragment(), R.string.customise_message);
        t.clickRow(t.main.getString(R.string.primary_contact, "Ben Lee"), R.id.contactRow);
        assertTrue(t.current() instanceof CustomiseMessageFragment2);

        t.type(R.id.safeMsgET, "I am safe, call me later.");
        assertEquals(t.main.getString(R.string.characters_left_text, "175"),
                ((TextView) t.view(R.id.safeMsgCharLeftText)).getText().toString());
        t.click(R.id.saveButton);

        assertTrue(t.current() instanceof CustomiseMessageFragment);
        JsonObject stored = t.server.emergencyContacts(email()).get(0);
        assertEquals("I am safe, call me later.", stored.get("SafeMessage").getAsString());
    }
}
