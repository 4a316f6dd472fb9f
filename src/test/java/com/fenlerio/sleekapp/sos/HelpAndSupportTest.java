package com.fenlerio.sleekapp.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help and support: about, FAQ tabs, legal pages, tutorial, contact, emergency numbers, live chat. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportTest {

    private final SosTestSupport t = new SosTestSupport();

    @Before
    public void setUp() throws Exception {
        t.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private void openHelp() {
        t.openMain();
        t.show(new HelpAndSupportFragment(), R.string.help_and_support_menu_title);
    }

    private static String page(Fragment screen) {
        return shadowOf((WebView) screen.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private Fragment tab(int position) {
        ViewPager pager = (ViewPager) t.view(R.id.contactViewpager);
        pager.setCurrentItem(position);
        t.settle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private Intent nextStarted() {
        return shadowOf(t.main).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheSosAndWifiTabs() {
        openHelp();
        t.click(R.id.aboutButton);
        assertTrue(t.current() instanceof AboutPagerFragment);

        assertEquals(2, ((ViewPager) t.view(R.id.contactViewpager)).getAdapter().getCount());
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
    public void termsPageIsShown() {
        openHelp();
        t.click(R.id.termsButton);
        assertTrue(t.current() instanceof TermsFragment);
        assertEquals(t.main.getString(R.string.customer_terms_conditions_page_path), page(t.current()));
    }

    @Test
    public void privacyPageIsShown() {
        openHelp();
        t.click(R.id.privacyPolicyButton);
        assertTrue(t.current() instanceof PrivacyPolicyFragment);
        assertEquals(t.main.getString(R.string.privacy_policy_page_path), page(t.current()));
    }

    @Test
    public void acceptableUsePageIsShown() {
        openHelp();
        t.click(R.id.acceptablePolicyButton);
        assertTrue(t.current() instanceof AcceptableUsePolicyFragment);
        assertEquals(t.main.getString(R.string.acceptable_use_policy_path), page(t.current()));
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
        assertEquals("191", ((TextView) t.view(R.id.textViewPoliceNumber)).getText().toString());
        assertEquals("193", ((TextView) t.view(R.id.textViewAmbulanceNumber)).getText().toString());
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
        ZopimChatActivity chat = Robolectric.buildActivity(ZopimChatActivity.class, started).setup().get();
        assertNotNull(SosTestSupport.findText(chat.getWindow().getDecorView(),
                "Chatting as Ann Lee (" + SosTestSupport.EMAIL + ")"));
        EditText input = SosTestSupport.findTextField(chat.getWindow().getDecorView());
        input.setText("Hello, I need help.");
        SosTestSupport.findText(chat.getWindow().getDecorView(), "Send").performClick();
        assertNotNull(SosTestSupport.findText(chat.getWindow().getDecorView(), "Ann Lee: Hello, I need help."));
    }
}
