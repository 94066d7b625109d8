/*
 * Shows a loading card holding either a platform ProgressBar or, when an icon resource is set, a
 * spinning icon, beside or above a message depending on the orientation argument. newInstance puts
 * orientation and the blur and dim flags into the arguments, and onCreate reads them before the
 * base onCreate uses the blur flag. onCreateView then builds the card from the fields. Setters
 * store values that onCreateView reads, so call them before showing; only setMessage also updates
 * a view already built. The icon's spin comes from the base showLoading, which also fires the base
 * callback.
 */
package app.ui.dialog;

import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.FontUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import at.evterel.hotelvienna.R;

/**
 * Progress dialog with a spinner or rotating icon and a message.
 */

public class LoadingDialogFragment extends BaseDialogFragment {
    /**
     * orientation is a LinearLayout orientation and decides how indicator and message are laid
     * out; the colour fields are colour resource ids.
     */
    private int iconRes = -1, messageTextSize = 18, messageColor = R.color.DARK_GRAY_DEEP, backgroundColor = R.color.WHITE, gravity = Gravity.CENTER, orientation = LinearLayout.HORIZONTAL;
    private String message;
    private boolean fullScreen = false;

    private View rootView = null;
    private TextView messageView = null;
    private ImageView iconView = null;
    private ProgressBar progressBar = null;

    public static LoadingDialogFragment newInstance(int orientation, boolean isBgBlur, boolean isBgDimming) {
        final LoadingDialogFragment f = new LoadingDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("orientation", orientation);
        args.putBoolean("isBgBlur", isBgBlur);
        args.putBoolean("isBgDimming", isBgDimming);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fills the screen with a transparent window so only the card shows, placed by the gravity
        // field.
        Window window = getDialog().getWindow();
        window.getAttributes().gravity = gravity;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate because the base onCreate decides on the blur
        // overlay from blurBackground.
        this.orientation = getArguments().getInt("orientation");
        this.blurBackground = getArguments().getBoolean("isBgBlur");
        this.dimBackground = getArguments().getBoolean("isBgDimming");
        int styleResId = fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Holo_Light_Dialog;
        setStyle(DialogFragment.STYLE_NO_TITLE, styleResId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CardView cardView = new CardView(getActivity().getApplicationContext());
        cardView.setCardElevation(DisplayUtils.dpToPx(getActivity().getApplicationContext(), 3));
        cardView.setRadius(DisplayUtils.dpToPx(getActivity().getApplicationContext(), 3));
        cardView.setCardBackgroundColor(ContextCompat.getColor(this.getContext(), backgroundColor));

        final LinearLayout rootLayout = new LinearLayout(getActivity().getApplicationContext());
        rootLayout.setOrientation(this.orientation);

        // Margins for the indicator: 2dp on each side except 6dp on the right, which separates it
        // from the message in a horizontal row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) DisplayUtils.dpToPx(getActivity(), 2), (int) DisplayUtils.dpToPx(getActivity(), 2), (int) DisplayUtils.dpToPx(getActivity(), 6), (int) DisplayUtils.dpToPx(getActivity(), 2));
        // Horizontal rows start at the left and are centred vertically; vertical layouts centre
        // the indicator above the message.
        rootLayout.setGravity(this.orientation == LinearLayout.HORIZONTAL ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);

        // Minimum height is 55dp, or the theme's action bar size when that resolves; minimum width
        // is 200dp.
        int actionBarHeight = (int) DisplayUtils.dpToPx(getActivity(), 55);
        TypedValue typed_value = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typed_value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typed_value.data, getResources().getDisplayMetrics());
        }

        rootLayout.setMinimumWidth((int) DisplayUtils.dpToPx(getActivity(), 200));
        rootLayout.setMinimumHeight(actionBarHeight);

        if (iconRes > 0) {
            iconView = new ImageView(getActivity().getApplicationContext());
            // The decoded bitmap is scaled to fit an 80-unit box adjusted by
            // DisplayUtils.scaleForScreen, and MATRIX scale type draws it at that size without the
            // ImageView rescaling it.
            iconView.setImageBitmap(BitmapUtils.scaleToFit(BitmapUtils.decodeResource(getActivity(), iconRes), DisplayUtils.scaleForScreen(getActivity(), 80), DisplayUtils.scaleForScreen(getActivity(), 80)));
            iconView.setScaleType(ImageView.ScaleType.MATRIX);

            rootLayout.addView(iconView, lp);

            // Tapping the icon calls showLoading again, which restarts the spin and fires the
            // callback once more.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading(v);
                }
            });

        } else {
            // Without an icon the default ProgressBar, which animates on its own, serves as the
            // indicator.
            progressBar = new ProgressBar(getActivity());
            rootLayout.addView(progressBar, lp);
        }

        messageView = new TextView(getActivity().getApplicationContext());
        messageView.setText(message);
        messageView.setTextColor(ContextCompat.getColor(this.getContext(), messageColor));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
        messageView.setPadding((int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)));
        rootLayout.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts the spin as soon as the icon view is built, which also fires the base callback.
        if (iconRes > 0) {
            showLoading(iconView);
        }

        FontUtils.applyDefaultFont(getActivity().getApplicationContext(), rootLayout);

        cardView.addView(rootLayout);

        // 10dp padding on every side between the card edge and the row.
        cardView.setContentPadding((int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)));
        this.rootView = cardView;
        return cardView;
    }

    /**
     * Must be set before onCreateView, which tests iconRes > 0 to choose the icon over the
     * ProgressBar.
     */
    public LoadingDialogFragment setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /**
     * Before the view is built only the field is stored; afterwards the visible text updates too.
     * Without a call the message stays null, which a TextView shows as empty text.
     */
    public LoadingDialogFragment setMessage(String message) {
        this.message = message;
        if (messageView != null) messageView.setText(message);
        return this;
    }

    /**
     * Takes a colour resource id, resolved only in onCreateView, so later calls do not recolour a
     * view already built.
     */
    public LoadingDialogFragment setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }
}
