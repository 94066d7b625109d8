/*
 * Collects a name, email and message, checks them locally and hands valid input to
 * CacheManager.submitFeedback, then reports the outcome when a Notice event arrives over EventBus.
 * A send tap shows the loading dialog before submitting. onMessageEvent, delivered on a background
 * thread, forwards the notice code to showFeedbackResult, which dismisses that dialog on the UI
 * thread and shows either the shared alert dialog or a toast. The call button dials the hotel
 * number resource, first obtaining CALL_PHONE through EasyPermissions, whose callbacks arrive via
 * onRequestPermissionsResult. The fragment is registered with EventBus only until onStop, so a
 * non-sticky result posted while it is stopped is not received.
 */
package at.evterel.hotelvienna.views.contact;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.FontUtils;
import app.widget.ToastHelper;
import app.ui.dialog.AlertDialogFragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model.Notice;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.views.LayoutFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ContactFormFragment extends LayoutFragment implements EasyPermissions.PermissionCallbacks
{
    /**
     * One alert dialog is created in setListeners and reused for every error result; only its
     * title and message change between shows.
     */
    private AlertDialogFragment dialog = null;
    private Button  callButton = null;
    private TextView tipsView = null;
    private EditText nameEdit = null;
    private EditText emailEdit = null;
    private EditText messageEdit = null;
    private Button sendButton = null;
    /**
     * Created in onViewCreated with the sending text; shown by the send tap and dismissed in
     * showFeedbackResult.
     */
    private LoadingDialog progressDialog = null;


    @Override
    protected int getLayoutId()
    {
        return R.layout.view_contact_form;
    }


    // ****************************************************** Fragment's life cycle ***************************************************
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // EventBus throws if an object is registered twice, so each register and unregister is
        // guarded; onStart registers again after an onStop.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        progressDialog = new LoadingDialog(getActivity(), getString(R.string.str_sending_feedback));

        // findViews must run first, because setListeners dereferences the buttons it looks up.
        findViews();
        setListeners();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    private void findViews()
    {
        callButton = fragmentView.findViewById(R.id.view_contact_call_button);
        FontUtils.applyFont(getContext(), callButton, FontUtils.condensedFontPath);

        tipsView = fragmentView.findViewById(R.id.view_contact_tips);
        FontUtils.applyDefaultFont(getContext(), tipsView);

        nameEdit = fragmentView.findViewById(R.id.view_contact_edittext_name);
        FontUtils.applyDefaultFont(getContext(), nameEdit);

        emailEdit = fragmentView.findViewById(R.id.view_contact_edittext_eamil);
        FontUtils.applyDefaultFont(getContext(), emailEdit);

        messageEdit = fragmentView.findViewById(R.id.view_contact_edittext);
        FontUtils.applyDefaultFont(getContext(), messageEdit);

        sendButton = fragmentView.findViewById(R.id.view_contact_send_button);
        FontUtils.applyFont(getContext(), sendButton, FontUtils.condensedFontPath);
    }


    private void setListeners()
    {
        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it,
                // startActivity throws a SecurityException, so it is asked for first, under
                // request code 32443, and a grant taps the button again.
                String[] perms = { Manifest.permission.CALL_PHONE };
                if (!EasyPermissions.hasPermissions(getContext(), perms))
                {
                    EasyPermissions.requestPermissions(ContactFormFragment.this, getString(R.string.string_rationale_call), 32443, perms);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+ getString(R.string.str_hotel_phone)));
                startActivity(intent);
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All three checks run even after one fails, so every bad field shows its own
                // error at once; errorFound only records that at least one failed.
                int errorFound = 0;
                String userName    = nameEdit.getText().toString();

                // Only an empty name fails here, so the blank message is the one that gets set.
                if(userName.equals("") || userName.length() < 1)
                {
                    nameEdit.setError(userName.equals("") ? getString(R.string.str_edit_blank) : getString(R.string.str_edit_invalid_input));
                    errorFound = 1;
                }

                String userEmail   = emailEdit.getText().toString();

                // An empty or all-space address fails the pattern and gets the blank message; any
                // other non-match, for example "guest@", gets the invalid-input message.
                if(!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches())
                {
                    emailEdit.setError(userEmail.replaceAll(" ", "").equals("") ? getString(R.string.str_edit_blank) : getString(R.string.str_edit_invalid_input));
                    errorFound = 1;
                }

                String userMessage = messageEdit.getText().toString();

                // Fewer than 4 characters fails, with spaces counted: "hi" gets the invalid-input
                // message, while three spaces, which are empty once spaces are stripped, get the
                // blank message.
                if(userMessage.equals("") || userMessage.length() < 4)
                {
                    messageEdit.setError(userMessage.replaceAll(" ", "").equals("") ? getString(R.string.str_edit_blank) : getString(R.string.str_edit_invalid_input));
                    errorFound = 1;
                }

                if (errorFound == 0)
                {
                    // The isShowing check avoids calling show on a dialog that is already showing
                    // from an earlier tap.
                    if (progressDialog != null && !progressDialog.isShowing())
                        progressDialog.show();

                    // The result comes back asynchronously as a Notice event, which is handled in
                    // onMessageEvent.
                    CacheManager.getInstance().submitFeedback(getContext(), userName, userEmail, userMessage);
                }
            }
        });

        // Created once with an empty title and message; showFeedbackResult fills both before each
        // show.
        dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "", "", false, true);
        dialog.setPositiveButton(getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener()
        {
            @Override
            public void onPositiveClick(DialogFragment dialog)
            {
                ContactFormFragment.this.dialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results)
    {
        // Forwarding lets EasyPermissions match the request code and call onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, results);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, results, this);
    }


    /**
     * A granted permission places the call; a refusal shows the rationale again as a toast.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Re-running the click listener now finds the permission present and starts the call.
        callButton.performClick();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        ToastHelper.showResourceShort(getContext(), R.string.string_rationale_call);
    }


    /**
     * Any Notice posted while the fragment is registered is treated as a feedback result; a null
     * note leaves the loading dialog showing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(Notice note)
    {
        AppLogger.e("EventFeedbackSent");

        if (note != null)
            showFeedbackResult(note.code);
    }


    public void showFeedbackResult(final String resultCode)
    {
        // EventBus delivers this on a background thread, and views, dialogs and toasts must be
        // touched on the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Four specific codes show the alert dialog with a message for that code. "0"
                // means success and shows a long toast. Every other code is turned into text by
                // ErrorMessages and shown as a short toast. For example, "-60016" shows the
                // wrong-email string in the dialog.
                if(resultCode.equals("-60013"))
                {
                    dialog.setTitle(getString(R.string.str_error_send_feedback_title));
                    dialog.setMessage("ERROR_NO_NAME");
                    DialogUtils.showDialogSafely(getActivity(), dialog, "handleFeedbackResultDialog");
                }
                else if(resultCode.equals("-60014"))
                {
                    dialog.setTitle(getString(R.string.str_error_send_feedback_title));
                    dialog.setMessage("ERROR_NO_EMAIL");
                    DialogUtils.showDialogSafely(getActivity(), dialog, "handleFeedbackResultDialog");
                }
                else if(resultCode.equals("-60015"))
                {
                    dialog.setTitle(getString(R.string.str_error_send_feedback_title));
                    dialog.setMessage("ERROR_NO_MESSAGE");
                    DialogUtils.showDialogSafely(getActivity(), dialog, "handleFeedbackResultDialog");
                }
                else if(resultCode.equals("-60016"))
                {
                    dialog.setTitle(getString(R.string.str_error_send_feedback_title));
                    dialog.setMessage(getString(R.string.str_error_send_feedback_wrong_email));
                    DialogUtils.showDialogSafely(getActivity(), dialog, "handleFeedbackResultDialog");
                }
                else if(resultCode.equals("0"))
                {
				    ToastHelper.showTextLong(getContext(), getString(R.string.strFeedbackSubmitted));
                }
                else
                {
                    String msg = ErrorMessages.getErrorMessage(getContext(), resultCode);
                    ToastHelper.showTextShort(getContext(), msg);
                }
            }
        });
    }
}
