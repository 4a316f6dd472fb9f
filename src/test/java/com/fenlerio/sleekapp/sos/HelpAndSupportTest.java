/*
 * Walks each entry of the help and support screen and checks where it leads: the fragment shown,
 * the page a WebView was last given, or the intent the main activity started. Most tests open help
 * without logging in; live chat logs in first so the chat can show the user's name. Helpers return
 * a pager tab's fragment, the URL a screen's webview last loaded, and the next activity intent the
 * main activity started. Those intents are popped in order, so a test that expects one must first
 * discard any started earlier.
 */
package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.AcceptableUsePolicyFragment;
import com.fenlerio.sleekapp.fragments.EmergencyNumbersFragment;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.HowItWorksFragment;
import com.fenlerio.sleekapp.fragments.PrivacyPolicyFragment;
import com.fenlerio.sleekapp.fragments.TermsFragment;
import com.fenlerio.sleekapp.fragments.about.AboutPagerFragment;
import com.fenlerio.sleekapp.fragments.about.GlobalWifiAboutFragment;
import com.fenlerio.sleekapp.fragments.contact.ContactFragment;
import com.fenlerio.sleekapp.fragments.support.ContactSupportFragment;
import com.fenlerio.sleekapp.fragments.tutorial.TutorialFragment;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Help and support: about, FAQ tabs, legal pages, tutorial, log faults, contact, emergency numbers, live chat. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    private void openHelp() {
        t.openMain();
        t.show(new HelpAndSupportFragment(), R.string.help_and_support_menu_title);
    }

    /**
     * Reads from the shadow the URL last passed to the webview; null if nothing was loaded.
     */
    private static String page(Fragment screen) {
        return shadowOf((WebView) screen.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Makes the position current and settles, so the pager has attached that page before the
     * adapter is asked for its item.
     */
    private Fragment tab(int position) {
        ViewPager pager = (ViewPager) t.view(R.id.contactViewpager);
        pager.setCurrentItem(position);
        t.settle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Each call pops the next unread intent, or null when none are left.
     */
    private Intent nextStarted() {
        return shadowOf(t.main).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheSosAndWifiTabs() {
        openHelp();
        t.click(R.id.aboutButton);
        assertTrue(t.current() instanceof AboutPagerFragment);

        assertEquals(2, ((ViewPager) t.view(R.id.contactViewpager)).getAdapter().getCount());
        // Selecting tab 1 makes its fragment the visible one.
        assertTrue(tab(1) instanceof GlobalWifiAboutFragment);
        assertTrue(tab(1).isVisible());
    }

    @Test
    public void faqTabsShowTheSosAndWifiPages() {
        openHelp();
        t.click(R.id.faqButton);
        assertTrue(t.current() instanceof ContactFragment);

        assertEquals(t.main.getString(R.string.sos_faq_page_path), page(tab(0)));
        assertEquals(t.main.getString(R.string.faq_page_path), page(tab(1)));
    }

    @Test
    public void legalPagesAreShown() {
        openHelp();
        // Each row holds a button id, the fragment class it must show and the resource with the
        // page path that fragment loads.
        Object[][] pages = {
                {R.id.termsButton, TermsFragment.class, R.string.customer_terms_conditions_page_path},
                {R.id.privacyPolicyButton, PrivacyPolicyFragment.class, R.string.privacy_policy_page_path},
                {R.id.acceptablePolicyButton, AcceptableUsePolicyFragment.class, R.string.acceptable_use_policy_path}};
        for (Object[] legal : pages) {
            // Shown again on every pass, since the previous click left a legal page in front.
            t.show(new HelpAndSupportFragment(), R.string.help_and_support_menu_title);
            t.click((Integer) legal[0]);
            assertEquals(legal[1], t.current().getClass());
            assertEquals(t.main.getString((Integer) legal[2]), page(t.current()));
        }
    }

    @Test
    public void logFaultsMailsTheExtractedLogs() {
        // Storage stats and write permission are set up before the export runs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHelp();
        // Throws away anything started while opening help, so the loop below sees only what the
        // click starts.
        nextStarted();
        t.click(R.id.logFaultsButton);
        Intent chooser = null;
        // The chooser may appear only after several settles, so this polls up to 100 times; if it
        // never does, chooser stays null and the next line throws.
        for (int i = 0; i < 100 && chooser == null; i++) {
            t.settle();
            chooser = nextStarted();
        }
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(t.main.getString(R.string.log_network_faults_text), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attached log is shared as a content URI under the app's provider authority.
        assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString()
                .startsWith("content://com.fenlerio.sleekapp.provider/"));
    }

    @Test
    public void tutorialLeadsToTheHowToGuide() {
        openHelp();
        t.click(R.id.tutorialButton);
        assertTrue(t.current() instanceof TutorialFragment);
        t.click(R.id.relativeHowToConnect);
        assertTrue(t.current() instanceof HowItWorksFragment);
    }

    @Test
    public void contactSupportDialsAndMails() {
        openHelp();
        t.click(R.id.contactButton);
        assertTrue(t.current() instanceof ContactSupportFragment);

        t.click(R.id.ausNumber1);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialed as written, spaces included.
        assertEquals("tel:1300 555 010", dial.getData().toString());
        t.click(R.id.ausEmail1);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + t.main.getString(R.string.email), mail.getData().toString());
    }

    @Test
    public void emergencyNumbersFollowTheChosenCountry() {
        openHelp();
        t.click(R.id.eContactButton);
        assertTrue(t.current() instanceof EmergencyNumbersFragment);

        t.click(R.id.textViewCountry);
        t.pick("Ghana");
        // Choosing Ghana updates the shown numbers to 191 and 193, and the fire card then dials
        // 192.
        assertEquals("191", t.text(R.id.textViewPoliceNumber));
        assertEquals("193", t.text(R.id.textViewAmbulanceNumber));
        t.click(R.id.cardViewFireCall);
        assertEquals("tel:192", nextStarted().getData().toString());
    }

    @Test
    public void liveChatOpensTheChatAsTheLoggedInUser() {
        t.logInAndOpenMain();
        t.show(new HelpAndSupportFragment(), R.string.help_and_support_menu_title);
        t.click(R.id.liveChatButton);

        Intent started = nextStarted();
        assertEquals(ZopimChatActivity.class.getName(), started.getComponent().getClassName());
        // The chat screen is built from the captured intent and taken through setup, so its views
        // can be read directly.
        View chat = Robolectric.buildActivity(ZopimChatActivity.class, started).setup().get().getWindow().getDecorView();
        assertNotNull(findText(chat, "Chatting as Ann Lee (" + AppTestSupport.EMAIL + ")"));
        // The predicate accepts anything, so the first EditText found receives the message.
        AppTestSupport.find(chat, EditText.class, any -> true).setText("Hello, I need help.");
        findText(chat, "Send").performClick();
        // The sent line appears prefixed with the user's name.
        assertNotNull(findText(chat, "Ann Lee: Hello, I need help."));
    }
}
