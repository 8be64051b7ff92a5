/*
 * Robolectric tests that drive LoginActivity's three forms through their views, while a local
 * server answers the requests. setUp starts that server and builds a new activity for each test.
 * Server replies arrive on other threads, so the helpers poll with waitFor for toasts or for the
 * activity finishing. After each form switch the main looper is idled, so the posted fragment
 * transaction has taken effect before the header is read. TestSupport provides a new mobile for
 * each account and can register it first, so each test works with its own user.
 */
package com.pelrilio.clickearnmoney;

import static com.pelrilio.clickearnmoney.TestSupport.PASSWORD;
import static com.pelrilio.clickearnmoney.TestSupport.text;
import static com.pelrilio.clickearnmoney.TestSupport.type;
import static com.pelrilio.clickearnmoney.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelrilio.clickearnmoney.activities.Dashboard;
import com.pelrilio.clickearnmoney.activities.LoginActivity;
import com.pelrilio.clickearnmoney.fragments.LoginFrag;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login, sign-up and forgot-password forms of LoginActivity against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The controller is kept so that tests can recreate the activity and pick up the new instance.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // setup() runs create, start, resume and visible, so the login form is on screen when each
        // test begins.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Joins the page number and the page name with a space, for example "2 Sign Up" while the
     * sign-up form is showing.
     */
    private String header() {
        return text(activity, R.id.containerPageNumber) + " " + text(activity, R.id.containerPageName);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void logIn(String mobile, String password) {
        type(activity, R.id.loginMobile, mobile);
        type(activity, R.id.loginPassword, password);
        click(R.id.loginFAB);
    }

    /**
     * This polls rather than asserting at once, because the toast comes from a server reply that
     * is delivered asynchronously.
     */
    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startShowsTheLoginForm() {
        assertEquals("1 Login", header());
        assertEquals(activity.getString(R.string.enter_credentials), text(activity, R.id.containerPageDesc));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Framecontainer) instanceof LoginFrag);
    }

    @Test
    public void registeredUserLogsInToDashboardWithTheTokenStored() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile);
        logIn(mobile, PASSWORD);
        // A successful login shows up as the activity finishing once the reply has been handled on
        // its own thread.
        waitFor(activity::isFinishing);
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        // Dashboard stays in the history, so the screens it opens return to it.
        assertEquals(0, dashboard.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        // By the time LoginActivity finishes, the session must already hold the 36-character token
        // from the login reply.
        assertEquals(36, new SessionManger(activity).getStoredValue("token").length());
    }

    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        // These three checks run without the server and toast at once, in this order: empty
        // mobile, blank password (a single space counts as blank), then a mobile that isn't ten
        // digits.
        logIn("", PASSWORD);
        assertEquals(activity.getString(R.string.str_empty_mobile), ShadowToast.getTextOfLatestToast());
        logIn("9876543210", " ");
        assertEquals(activity.getString(R.string.str_empty_password), ShadowToast.getTextOfLatestToast());
        logIn("98765", PASSWORD);
        assertEquals(activity.getString(R.string.str_valid_phone), ShadowToast.getTextOfLatestToast());

        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile);
        // A registered mobile with a wrong password is refused by the server, and the activity
        // must stay open.
        logIn(mobile, "wrong");
        waitForToast("Invalid mobile number or password");
        assertFalse(activity.isFinishing());
        // Refused with an HTTP error status: the message of its body is shown.
        logIn(TestSupport.newMobile(), PASSWORD);
        waitForToast("This mobile number is not registered");

        // With the connection off, the no-internet toast is already showing when logIn returns, so
        // no wait is needed.
        TestSupport.disconnect();
        logIn(mobile, PASSWORD);
        assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        EditText password = activity.findViewById(R.id.loginPassword);
        ImageView eye = activity.findViewById(R.id.show_pass);
        click(R.id.show_pass);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // getCreatedFromResId tells which drawable resource the eye icon currently holds, which a
        // Drawable can't report by itself.
        assertEquals(R.drawable.show_pass, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(R.id.show_pass);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.hide_pass, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void formsSwitchReturnOnBackAndSurviveRecreation() {
        // The sign-up link posts a fragment transaction, so the looper is idled before the header
        // is read.
        click(R.id.registerLFAB);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("2 Sign Up", header());
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("1 Login", header());

        click(R.id.forgot_passL);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("3 Forgot Password", header());
        // Recreation must restore the forgot-password form together with its header. Back from the
        // recreated form must still lead to login.
        activity = controller.recreate().get();
        assertEquals("3 Forgot Password", header());
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("1 Login", header());

        // Back on the login form closes the activity, and a recreation keeps the login form.
        activity = controller.recreate().get();
        assertEquals("1 Login", header());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The sign-up click starts an account picker for a result. The test answers that request with
     * a GoogleSignInAccount built from JSON fields, standing in for a chosen account, so the
     * sign-up form can be filled without a real device account.
     */
    private void openSignUpWithAccount(String displayName, String email) throws Exception {
        click(R.id.registerLFAB);
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("displayName", displayName)
                .put("email", email).put("expirationTime", "0").put("grantedScopes", new JSONArray())
                .put("obfuscatedIdentifier", "id").toString());
        // The account travels in the result intent under the googleSignInAccount extra.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    @Test
    public void signUpPostsThePickedAccountAndReturnsToLogin() throws Exception {
        openSignUpWithAccount("Ravi Kumar", "ravi@example.com");
        assertEquals("Ravi Kumar", text(activity, R.id.name_text));
        assertEquals("ravi@example.com", text(activity, R.id.mail_text));

        String mobile = TestSupport.newMobile();
        type(activity, R.id.phone_no, mobile);
        type(activity, R.id.password, PASSWORD);
        RadioGroup gender = activity.findViewById(R.id.gender_type);
        // Selects the second radio button of the gender group.
        gender.check(gender.getChildAt(1).getId());
        click(R.id.profile_submit);
        // After a successful sign-up the form switches back to login once the looper has run.
        waitForToast(activity.getString(R.string.signup_success));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("1 Login", header());

        // The server now knows the user: logging in works and a second sign-up is refused.
        logIn(mobile, PASSWORD);
        waitFor(activity::isFinishing);
        openSignUpWithAccount("Ravi Kumar", "ravi@example.com");
        type(activity, R.id.phone_no, mobile);
        type(activity, R.id.password, PASSWORD);
        click(R.id.profile_submit);
        waitForToast("This mobile number is already registered");
    }

    @Test
    public void signUpDetailsDialogMissingFieldsAndAccountRepick() throws Exception {
        openSignUpWithAccount("Meera", "meera@example.com");
        // A one-word name leaves the last name empty.
        type(activity, R.id.phone_no, "12");
        // The local checks run in a fixed order: phone, then password, then last name. Each one
        // stops the submit with its own toast.
        click(R.id.profile_submit);
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone_no, "9876543210");
        click(R.id.profile_submit);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.password, PASSWORD);
        click(R.id.profile_submit);
        assertEquals("Last name can not be empty", ShadowToast.getTextOfLatestToast());

        // Tapping the mail details opens a dialog for email and names, prefilled from the picked
        // account.
        click(R.id.mail_details_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email_id);
        EditText last = dialog.findViewById(R.id.last_name);
        assertEquals("meera@example.com", email.getText().toString());
        // Clear empties the email field. Submitting then sets an error on that field and leaves
        // the dialog open.
        dialog.findViewById(R.id.clear).performClick();
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter email id code", email.getError().toString());
        assertTrue(dialog.isShowing());
        email.setText("meera.s@example.com");
        ((EditText) dialog.findViewById(R.id.first_name)).setText("Meera");
        // With email and first name filled in, the empty last name is now the field that fails.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter last name", last.getError().toString());
        last.setText("Shah");
        // Once every field is valid the dialog closes. The form then shows the first and last
        // names joined by a space, along with the new email.
        dialog.findViewById(R.id.submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Meera Shah", text(activity, R.id.name_text));
        assertEquals("meera.s@example.com", text(activity, R.id.mail_text));

        click(R.id.mail_details_layout);
        // Close dismisses the dialog without submitting it.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.edit_mail);
        // edit_mail starts the account picker again; the test waits for that start rather than
        // checking at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void forgotPasswordAnswersForKnownUnknownAndMalformedMobiles() throws Exception {
        // The user is registered beforehand, so the first reset request names a known mobile.
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile);
        click(R.id.forgot_passL);
        shadowOf(activity.getMainLooper()).idle();

        type(activity, R.id.loginMobile, mobile);
        click(R.id.forget_pass);
        waitForToast(activity.getString(R.string.forgot_password_link));
        type(activity, R.id.loginMobile, "1112223334");
        click(R.id.forget_pass);
        waitForToast("This mobile number is not registered");
        // A lone plus sign fails the mobile check on the device and toasts immediately.
        type(activity, R.id.loginMobile, "+");
        click(R.id.forget_pass);
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        // None of the three answers starts another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
