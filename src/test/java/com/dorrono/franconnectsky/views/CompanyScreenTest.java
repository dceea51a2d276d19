/*
 * Drives the company-code screen under Robolectric against a local StubServer. Each test types a
 * code into the company name field and clicks submit, then checks the latest toast, the next
 * started activity and the keys read back through AppUtils. setUp starts a new server and grants
 * the storage and audio permissions before the activity is built, so the screen is created with
 * them already held. tearDown stops the server after every test.
 */
package com.dorrono.franconnectsky.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.TestSupport;
import com.dorrono.franconnectsky.contants.MsgConstants;
import com.dorrono.franconnectsky.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest {

    private StubServer stub;
    private CompanyScreen screen;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStub();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        screen = Robolectric.buildActivity(CompanyScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Sets the field and clicks submit on the same screen instance, so a second call replaces the
     * first code rather than adding to it.
     */
    private void submit(String code) {
        ((EditText) screen.findViewById(R.id.companyNameField)).setText(code);
        screen.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void knownCodeWithQaSuffixSavesCompanyAndOpensDownload() {
        // The saved company keeps the code exactly as typed, suffix and case included. is_qa_build
        // becomes TRUE, and company_url is the address the lookup returned, which StubServer gives
        // as its own baseUrl for a listed code.
        submit("Acme_QA");
        // The lookup answers asynchronously, so the test waits for the next started activity
        // instead of reading it right after the click.
        Intent next = TestSupport.awaitNextStarted(screen);

        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TRUE", AppUtils.getKey(screen, "is_qa_build"));
        assertEquals("Acme_QA", AppUtils.getKey(screen, "company"));
        assertEquals(stub.baseUrl(), AppUtils.getKey(screen, "company_url"));
        assertEquals("", AppUtils.getKey(screen, "company_code_value"));
    }

    @Test
    public void emptyAndMbeCodesSendNothing() {
        // Neither code is expected to reach the network: both toasts are read straight after the
        // click with no waiting, and no dialog or activity may follow.
        submit("");
        assertEquals(MsgConstants.EMPTY_COMPANY_MSG, ShadowToast.getTextOfLatestToast());
        // A code starting with mbe gets the same toast as an unknown company, but without a lookup
        // being sent.
        submit("mbeacme");
        assertEquals(MsgConstants.NULL_COMPANY_RESPONSE, ShadowToast.getTextOfLatestToast());

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unknownCodeAndUnreachableLookupShowTheirToasts() {
        submit("initech");
        // Toasts pile up over the test, so waiting for a count of 1 and then 2 tells the two
        // answers apart.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(MsgConstants.NULL_COMPANY_RESPONSE, ShadowToast.getTextOfLatestToast());

        // With the server stopped the lookup cannot connect, which must give ERROR_MSG_OTHER and
        // leave company_url empty.
        stub.stop();
        submit("acme");
        TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(MsgConstants.ERROR_MSG_OTHER, ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getKey(screen, "company_url"));
    }
}
