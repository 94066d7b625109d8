/*
 * Tests ContactFormFragment hosted through TestScreens.host, with fill setting its name, email and
 * message fields. A valid message is sent to the StandIn server and confirmed with a toast. A bad
 * email is flagged before anything is sent, and a name of spaces passes the form but is refused by
 * the server, which is shown in a dialog. The call button first asks for CALL_PHONE and dials the
 * hotel only after the result is delivered.
 */
package at.evterel.hotelvienna.views.contact;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.ui.dialog.AlertDialogFragment;

import at.evterel.hotelvienna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The contact form: checked, sent to the stand-in server, its answer shown; the call button. */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

    private static FragmentActivity fill(String name, String email, String message) {
        FragmentActivity host = host(new ContactFormFragment());
        ((EditText) host.findViewById(R.id.view_contact_edittext_name)).setText(name);
        ((EditText) host.findViewById(R.id.view_contact_edittext_eamil)).setText(email);
        ((EditText) host.findViewById(R.id.view_contact_edittext)).setText(message);
        return host;
    }

    @Test
    public void aValidMessageIsSentAndConfirmedAndCallDialsTheHotelOnceAllowed() throws Exception {
        // Settings are loaded only in the tests that send, since the invalid-email test never
        // reaches the server.
        loadSettings();
        FragmentActivity host = fill("Anna Gast", "anna@example.com", "A quiet room, please.");
        tap(host.findViewById(R.id.view_contact_send_button));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is searched in the view rather than read as a
        // plain message.
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), host.getString(R.string.strFeedbackSubmitted)));

        // the call asks for the phone permission first
        tap(host.findViewById(R.id.view_contact_call_button));
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the permission result, so the grant is made in the shadow
        // application and then passed to the activity by hand.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number comes from the str_hotel_phone resource.
        assertEquals("tel:" + host.getString(R.string.str_hotel_phone), call.getDataString());
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeSending() {
        FragmentActivity host = fill("Anna Gast", "anna@", "A quiet room, please.");
        tap(host.findViewById(R.id.view_contact_send_button));
        // Only the email field gets the error and the other two stay clear.
        assertEquals(host.getString(R.string.str_edit_invalid_input), ((EditText) host.findViewById(R.id.view_contact_edittext_eamil)).getError().toString());
        assertNull(((EditText) host.findViewById(R.id.view_contact_edittext_name)).getError());
        assertNull(((EditText) host.findViewById(R.id.view_contact_edittext)).getError());
        // no "sending" dialog: nothing went out
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aNameOfSpacesPassesTheFormAndTheServersRefusalIsShownInADialog() throws Exception {
        loadSettings();
        // A name of three spaces passes the local checks, so the request goes out and the server's
        // refusal is what gets tested.
        FragmentActivity host = fill("   ", "anna@example.com", "A quiet room, please.");
        tap(host.findViewById(R.id.view_contact_send_button));
        // The refusal arrives asynchronously, so the test waits for the result dialog's tag before
        // reading it.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("handleFeedbackResultDialog") != null);
        AlertDialogFragment refusal = (AlertDialogFragment) host.getSupportFragmentManager().findFragmentByTag("handleFeedbackResultDialog");
        assertTrue(showsText(refusal.getView(), host.getString(R.string.str_error_send_feedback_title)));
    }
}
