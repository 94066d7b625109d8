/*
 * Shows a toast built in code: a colored row holding an optional animated status icon and white
 * message text. Each helper except showToast passes Toast.LENGTH_LONG and a fixed icon type
 * through showResource or showText. showToast picks the toast length, builds the view and shows
 * it. For text over 60 characters or durations above LENGTH_LONG, it keeps re-showing the toast on
 * a timer.
 */
package app.widget;

import app.util.DisplayUtils;
import app.util.FontUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import at.evterel.hotelvienna.R;

@SuppressWarnings("deprecation")
public class ToastHelper
{
    /**
     * Shows the resource text with the error icon at LENGTH_LONG, going through showResource.
     */
    public static void showResourceShort(Context context, int resId)
    {
        showResource(context, resId, TOAST_ERROR);
    }

    public static void showTextShort(Context context, CharSequence text)
    {
        showText(context, text, TOAST_ERROR);
    }


    public static void showResource(Context context, int resId, int iconType)
    {
        // getText keeps any styling in the string resource, because the message is passed on as a
        // CharSequence.
        CharSequence text = context.getResources().getText(resId);
        showToast(context, text, iconType, Toast.LENGTH_LONG);
    }

    public static void showText(Context context, CharSequence text, int iconType)
    {
        showToast(context, text, iconType, Toast.LENGTH_LONG);
    }

    /**
     * Uses the positive icon at the same LENGTH_LONG as the other helpers.
     */
    public static void showTextLong(Context context, CharSequence text)
    {
        showText(context, text, TOAST_POSITIVE);
    }

    public static void showToast(Context context, CharSequence text, int iconType, int duration)
    {
        Toast toast;
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1. Either one with text of at most 60 characters is
        // shown once at that length. Longer text, or a larger duration value, falls back to
        // LENGTH_SHORT and is repeated by the timer below.
        if(duration<=Toast.LENGTH_LONG && text.length()<=60)
            toast = Toast.makeText(context, null, duration);
        else
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        // p is 2 dp in pixels, truncated, and the sizes below are multiples of it. The row gets 8
        // dp of left padding and 12 dp on the other sides, and the icon is a 20 dp square with 4
        // dp of padding on top, right and bottom.
        final int p = (int)DisplayUtils.dpToPx(context,2);
        LinearLayout lbg = new LinearLayout(context);
        lbg.setPadding(p*4, p*6, p*6, p*6);
        lbg.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lbgVar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lbgVar.gravity = Gravity.CENTER;
        lbg.setLayoutParams(lbgVar);
        lbg.setGravity(Gravity.CENTER);
        // TOAST_POSITIVE gives green and TOAST_ERROR gives red. Any other value except
        // TOAST_NO_ICON gets the warning icon on yellow. Fill and 1-pixel stroke share the color,
        // and the corner radius is 6 pixels.
        if(iconType!=TOAST_NO_ICON) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GradientDrawable noTxtbg;
            int colorRes;
            if (iconType == TOAST_POSITIVE) {
                iv.setImageResource(R.mipmap.icon_toast_positive);
                noTxtbg = new GradientDrawable();
                colorRes = R.color.GREEN_DEEP;
            } else if (iconType == TOAST_ERROR) {
                iv.setImageResource(R.mipmap.icon_toast_negative);
                noTxtbg = new GradientDrawable();
                colorRes = R.color.RED;
            } else {
                iv.setImageResource(R.mipmap.icon_toast_warning);
                noTxtbg = new GradientDrawable();
                colorRes = R.color.YELLOW_DEEP;
            }
            noTxtbg.setColor(ContextCompat.getColor(context, colorRes));
            noTxtbg.setCornerRadius(6);
            noTxtbg.setStroke(1, ContextCompat.getColor(context, colorRes));
            noTxtbg.setAlpha(255);
            lbg.setBackgroundDrawable(noTxtbg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(p * 10, p * 10);
            iv.setLayoutParams(lp);
            iv.setPadding(0, p * 2, p * 2, p * 2);
            lbg.addView(iv);
            // Scale and rotation run together over 1300 ms across 18 keyframes, about 76 ms apart.
            // The icon grows to 1.2 and then 1.3, holds while rocking between -6 and 6 degrees,
            // and returns to normal size and angle at the end.
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(
                    iv, "scaleX", ICON_ANIM_0, ICON_ANIM_1, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2,
                    ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2,
                    ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_1, ICON_ANIM_0);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(
                    iv, "scaleY", ICON_ANIM_0, ICON_ANIM_1, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2,
                    ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_2,
                    ICON_ANIM_2, ICON_ANIM_2, ICON_ANIM_1, ICON_ANIM_0);
            ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(
                    iv, "rotation", 0.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, -6.0f, 6.0f, 0.0f);
            set.playTogether(animatorX, animatorY, animatorRotation);
            set.setDuration(1300).start();
        }else{
            // Without an icon, the row gets a dark gray fill and a 1-pixel corner radius.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ContextCompat.getColor(context, R.color.DARK_GRAY_DEEP));
            bg.setCornerRadius(1);
            bg.setStroke(1, ContextCompat.getColor(context, R.color.DARK_GRAY_DEEP));
            bg.setAlpha(255);
            lbg.setBackgroundDrawable(bg);
        }
        TextView msgTxt = new TextView(context);
        msgTxt.setText(text);
        msgTxt.setTextColor(ContextCompat.getColor(context, R.color.WHITE));
        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        FontUtils.applyDefaultFont(context,msgTxt);
        lbg.addView(msgTxt);
        // setView replaces the text view that makeText created, which is why makeText could take
        // null text.
        toast.setView(lbg);
        toast.show();
        // Toasts shown once by the branch above stop here, and only the repeated ones reach the
        // timer.
        if(duration<=Toast.LENGTH_LONG && text.length()<=60)return;
        // keep re-showing the toast so long messages stay visible for six seconds
        new CountDownTimer(1000*6, 1000){
            @Override
            public void onFinish(){
                toast.cancel();
            }
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }
        }.start();
    }

    /**
     * These are the icon types. showToast treats any value besides these three as the warning
     * style.
     */
    private static final int TOAST_NO_ICON              =0;
    private static final int TOAST_POSITIVE             =1;
    private static final int TOAST_ERROR                =2;


    /**
     * These are the icon keyframe scale factors: resting size, intermediate step and peak.
     */
    private static final float ICON_ANIM_0          =1.0f;
    private static final float ICON_ANIM_1          =1.2f;
    private static final float ICON_ANIM_2          =1.3f;
}
