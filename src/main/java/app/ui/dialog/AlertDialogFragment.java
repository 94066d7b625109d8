/*
 * Builds an alert dialog entirely in code: a card holding an optional title row with icon, then
 * either a caller-supplied content view or a scrolling message, then a right-aligned row of
 * optional negative and positive buttons. Callers create it with newInstance, which stores icon,
 * title, message and the blur and dim flags as arguments, and then chain setters. onCreate merges
 * those arguments with any values the setters already stored and picks a theme, onCreateView
 * builds the view tree from the fields, and onActivityCreated sizes and places the window. Most
 * setters only store a field, so they must run before the dialog is shown; setTitle and setMessage
 * also update the live views. Button and icon clicks hand the fragment to the caller's listener,
 * which decides whether to dismiss.
 */
package app.ui.dialog;

import app.util.AppLogger;
import app.util.DisplayUtils;
import app.util.FontUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import at.evterel.hotelvienna.R;

public class AlertDialogFragment extends BaseDialogFragment {
    /**
     * iconRes of -1 means no icon was set yet; text sizes are in sp.
     */
    protected int iconRes = -1, titleTextSize = 16, messageTextSize = 14;
    protected String title = "", message = "", positiveText = "OK", negativeText = "CANCEL";
    protected PositiveClickListener positiveListener = null;
    protected NegativeClickListener negativeListener = null;
    protected ImageClickListener imageClickListener = null;

    /**
     * Colour fields hold colour resource ids, resolved through ContextCompat when the views are
     * built; elevation and cornerRadius are in dp.
     */
    protected int elevation = 3, titleColor = R.color.DARK_GRAY_DEEP, messageColor = R.color.DARK_GRAY, backgroundColor = R.color.WHITE, positiveColor = R.color.DARK_GRAY_DEEP, negativeColor = R.color.DARK_GRAY;
    protected int gravity = Gravity.CENTER, iconPaddingLeft = 0, iconPaddingTop = 0, iconPaddingRight = 0, iconPaddingBottom = 0;
    protected float cornerRadius = 3;
    protected boolean fullScreen = false, bottomStyle = false, showTitle = true;

    /**
     * contentView, when set, takes the place of the message text; rootView keeps the card returned
     * by onCreateView.
     */
    protected View contentView = null, rootView = null;
    protected TextView titleView = null, messageView = null;
    protected LinearLayout titleLayout;
    protected ImageView iconView = null;

    /**
     * The values travel in the argument bundle so onCreate can read them back; isBgBlur and
     * isBgDimming end up in the base class fields blurBackground and dimBackground.
     */
    public static AlertDialogFragment newInstance(int icon, String title, String message, boolean isBgBlur, boolean isBgDimming) {
        AlertDialogFragment myFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("isBgBlur", isBgBlur);
        args.putBoolean("isBgDimming", isBgDimming);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Before the view exists only the field changes, and onCreateView copies it into the title;
     * afterwards the visible title is updated as well. A non-empty title set before onCreate takes
     * priority over the one in the arguments.
     */
    public AlertDialogFragment setTitle(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
        return this;
    }

    /**
     * Read only in onCreateView, so it has effect only when called before the view is built; false
     * leaves out the whole title row, icon included.
     */
    public AlertDialogFragment setShowTitle(boolean show) {
        this.showTitle = show;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the window is shaped around the card already built; the
        // transparent background hides the theme's own dialog frame so only the card shows.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Bottom style strips the decor padding so the card reaches the screen edges, spans
            // the full width and takes only the height its content needs, unless fullScreen also
            // holds.
            if (bottomStyle) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                params.gravity = gravity;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (fullScreen) params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                else if (bottomStyle) params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                window.setAttributes(params);
            } else {
                // Otherwise the window fills the screen and the gravity field places the card,
                // which is sized by its own layout params from onCreateView.
                if (params != null) params.gravity = gravity;
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Keeps the soft keyboard hidden when the dialog opens, even if the content view holds
            // an editable field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each field is taken from the arguments only while it still holds its default, so setters
        // called before showing win. Bundle.getInt returns 0 for a missing key, which onCreateView
        // treats as no icon because it tests iconRes > 0.
        if (iconRes == -1) this.iconRes = getArguments().getInt("icon");
        if (title.equals("")) this.title = getArguments().getString("title");
        if (message.equals("")) this.message = getArguments().getString("message");

        // Set before super.onCreate because the base onCreate reads blurBackground to decide
        // whether to add the blur overlay.
        blurBackground = getArguments().getBoolean("isBgBlur");
        dimBackground = getArguments().getBoolean("isBgDimming");

        int themeId;

        // fullScreen is tested first, so it overrides bottomStyle; both flat modes drop the card
        // elevation, and full screen also squares the corners.
        if (fullScreen) {
            elevation = 0;
            cornerRadius = 0;
            themeId = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        } else if (bottomStyle) {
            elevation = 0;
            themeId = R.style.BottomDialog;
        } else {
            themeId = android.R.style.Theme_Holo_Light_Dialog;
        }

        // setStyle only takes effect before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title row height is 56dp, replaced by the theme's action bar size when that attribute
        // resolves. The same value sizes the square icon, the minimum content and message height
        // and the button row.
        int titleHeight = (int) DisplayUtils.dpToPx(getActivity(), 56);
        TypedValue typed_value = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typed_value, true)) {
            titleHeight = TypedValue.complexToDimensionPixelSize(typed_value.data, getResources().getDisplayMetrics());
        }

        final CardView cardView = new CardView(getActivity().getApplicationContext());
        cardView.setCardElevation(DisplayUtils.dpToPx(getActivity().getApplicationContext(), this.elevation));
        cardView.setRadius(DisplayUtils.dpToPx(getActivity().getApplicationContext(), this.cornerRadius));
        cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        // This 16dp padding stays only in bottom style; the other modes overwrite it when the card
        // is attached at the end.
        cardView.setContentPadding((int) (DisplayUtils.dpToPx(getActivity(), 16)), (int) (DisplayUtils.dpToPx(getActivity(), 16)), (int) (DisplayUtils.dpToPx(getActivity(), 16)), (int) (DisplayUtils.dpToPx(getActivity(), 16)));

        final LinearLayout rootLayout = new LinearLayout(getActivity().getApplicationContext());
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Keeps the dialog at least 280dp wide even for a short title and message.
        rootLayout.setMinimumWidth((int) DisplayUtils.dpToPx(getActivity().getApplicationContext(), 280));

        if (showTitle) {
            titleLayout = new LinearLayout(getActivity().getApplicationContext());
            titleLayout.setId(R.id.ATAlertDialogTitleID);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            titleView = new TextView(getActivity().getApplicationContext());
            titleView.setText(this.title);
            titleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // Long titles wrap to at most two lines and end in an ellipsis, keeping them inside
            // the fixed-height row.
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            FontUtils.applyFont(getActivity().getApplicationContext(), titleView, FontUtils.boldFontPath);

            // The icon is a titleHeight square to the left of the title, padded by the iconPadding
            // fields.
            if (iconRes > 0) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(titleHeight, titleHeight);
                iconView = new ImageView(getActivity().getApplicationContext());
                iconView.setImageResource(iconRes);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setBackgroundResource(R.drawable.btn_click_selector);
                iconView.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up at click time, so it may be assigned after the
                        // view is built; with none set the tap does nothing.
                        if (imageClickListener != null) {
                            imageClickListener.onClick(AlertDialogFragment.this);
                        }
                    }
                });

                titleLayout.addView(iconView, lp);
            }

            titleLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, titleHeight));
            rootLayout.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
        }

        // -2 is the value of LayoutParams.WRAP_CONTENT; a negative h means no measured height, and
        // the content is then added with default params.
        int h = LinearLayout.LayoutParams.WRAP_CONTENT;

        if (contentView != null) {
            // In full screen the content fills all remaining space and is never measured or
            // capped.
            if (this.fullScreen) {
                rootLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                final int screenHeight = DisplayUtils.getScreenHeight(getActivity().getApplicationContext());

                //---------------- 如果是 ListView
                if (contentView instanceof ListView) {
                    // Lists and scroll views are measured up front so that a fixed height can be
                    // given to them below.
                    h = DisplayUtils.getListViewHeight((ListView) contentView);
                }
                //---------------- 如果是 ScrollView
                else if (contentView instanceof ScrollView) {
                    // A scroll view's child may be any view; one without a child keeps h = -2.
                    if (((ScrollView) contentView).getChildCount() > 0)
                        h = DisplayUtils.getScrollViewContentHeight((ScrollView) contentView);
                }

                // A measured height is capped at 60% of the screen: on a 2000px screen h = 1500
                // becomes 1200, and the list or scroll view scrolls within that.
                if (h >= 0 && h > screenHeight * 0.6) {
                    h = (int) (screenHeight * 0.6);
                } else if (bottomStyle) {
                    // The content is added below; without a measured height it keeps these
                    // params.
                    contentView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    // Outside bottom style a short content is raised to titleHeight, so h = 40
                    // with titleHeight 147 becomes 147.
                    if (h >= 0 && h < titleHeight) h = titleHeight;
                }

                // Content that is neither a ListView nor a ScrollView keeps h = -2 and is added
                // with its own params, or the root layout's default params when it has none.
                if (h < 0) {
                    rootLayout.addView(contentView);
                } else {
                    rootLayout.addView(contentView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, h));
                }
            }

        } else {
            // Used only when no content view was set; setMessage later updates this view.
            messageView = new TextView(getActivity().getApplicationContext());
            messageView.setText(message);
            messageView.setTextColor(ContextCompat.getColor(getContext(), messageColor));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            messageView.setMinimumHeight(titleHeight);
            // The movement method lets text taller than the 60%-of-screen max height scroll inside
            // the view instead of pushing the buttons off the card.
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

            final int screenHeight = DisplayUtils.getScreenHeight(getActivity().getApplicationContext());
            messageView.setMaxHeight((int) (screenHeight * 0.6));
            messageView.setPadding((int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)), (int) (DisplayUtils.dpToPx(getActivity(), 5)));
            FontUtils.applyDefaultFont(getActivity().getApplicationContext(), messageView);
            rootLayout.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Right-aligned button row; a button is created only for a listener that was set, labelled
        // with the stored text or the defaults OK and CANCEL.
        final LinearLayout buttonLayout = new LinearLayout(getActivity().getApplicationContext());
        buttonLayout.setId(R.id.ATAlertDialogButtonID);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // Negative is added before positive, so with both present the positive button sits at the
        // far right.
        if (negativeListener != null) {
            AppLogger.debug(AlertDialogFragment.class, "onNegativeClickListener != null");
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) DisplayUtils.dpToPx(getActivity(), 10), 0, (int) DisplayUtils.dpToPx(getActivity(), 10), 0);

            final Button negativeButton = new Button(getActivity().getApplicationContext());
            if (iconView != null) {
                iconView.setBackgroundResource(R.drawable.btn_click_selector);
            }
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), negativeColor));
            negativeButton.setText(negativeText);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            FontUtils.applyDefaultFont(getActivity().getApplicationContext(), negativeButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing here closes the dialog; the listener receives the fragment and must
                    // dismiss it itself if the dialog should close.
                    negativeListener.onNegativeClick(AlertDialogFragment.this);
                }
            });
            buttonLayout.addView(negativeButton, lp);

        } else {
            AppLogger.debug(AlertDialogFragment.class, "onNegativeClickListener == null");
        }

        if (positiveListener != null) {
            AppLogger.debug(AlertDialogFragment.class, "onPositiveClickListener != null");

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) DisplayUtils.dpToPx(getActivity(), 10), 0, (int) DisplayUtils.dpToPx(getActivity(), 10), 0);

            final Button positiveButton = new Button(getActivity().getApplicationContext());
            if (iconView != null) {
                iconView.setBackgroundResource(R.drawable.btn_click_selector);
            }
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), positiveColor));
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            FontUtils.applyDefaultFont(getActivity().getApplicationContext(), positiveButton);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onPositiveClick(AlertDialogFragment.this);
                }
            });
            buttonLayout.addView(positiveButton, lp);

        } else {
            AppLogger.debug(AlertDialogFragment.class, "onPositiveClickListener == null");
        }

        // With no buttons the empty row wraps and collapses; otherwise it gets the fixed
        // titleHeight.
        if (positiveListener == null && negativeListener == null) {
            rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
        }

        // Bottom style stretches the content across the card width; the centred style wraps it and
        // sets padding to 10dp with 5dp at the bottom; full screen fills the card and removes all
        // padding.
        if (!fullScreen) {
            if (bottomStyle) {
                cardView.addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                cardView.addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                cardView.setContentPadding((int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 10)), (int) (DisplayUtils.dpToPx(getActivity().getApplicationContext(), 5)));
            }
        } else {
            cardView.addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cardView.setContentPadding(0, 0, 0, 0);
        }

        this.rootView = cardView;
        return cardView;
    }

    @Override
    public void onDestroy() {
        // The content view was added to rootLayout, a LinearLayout; detaching it lets the same
        // caller-owned view be added to another dialog later, since Android refuses to add a view
        // that still has a parent.
        super.onDestroy();

        if (contentView != null) {
            ((LinearLayout) contentView.getParent()).removeView(contentView);
        }
    }

    /**
     * Must be set before onCreateView, where the view replaces the message text and is sized by
     * its type.
     */
    public AlertDialogFragment setContentView(View view) {
        this.contentView = view;
        return this;
    }

    /**
     * Read in onCreate for the theme and in onCreateView and onActivityCreated for sizing, so it
     * must be set before the dialog is shown.
     */
    public AlertDialogFragment setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        return this;
    }

    /**
     * Like setTitle, updates the message view once built; a non-empty message set before onCreate
     * takes priority over the argument. It has no visible effect when a content view is used.
     */
    public AlertDialogFragment setMessage(String message) {
        this.message = message;
        if (messageView != null) messageView.setText(message);
        return this;
    }

    /**
     * A null listener leaves the button out, since onCreateView adds a button only for a non-null
     * listener.
     */
    public AlertDialogFragment setNegativeButton(String text, NegativeClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogFragment setPositiveButton(String text, PositiveClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Each callback receives this fragment so the caller can dismiss it or read its state.
     */
    public interface ImageClickListener {
        void onClick(DialogFragment fragment);
    }

    public interface NegativeClickListener {
        void onNegativeClick(DialogFragment fragment);
    }

    public interface PositiveClickListener {
        void onPositiveClick(DialogFragment fragment);
    }
}
