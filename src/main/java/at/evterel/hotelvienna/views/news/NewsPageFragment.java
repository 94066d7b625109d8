/*
 * Shows one news page: a header image, a title, and body text whose web addresses become links
 * that open the in-app WebView activity. newInstance stores the image path, title and text in the
 * arguments bundle, and onCreate reads them back into fields. onViewCreated finds the views, sizes
 * the image, sets fonts and auto-linking, then calls bindContent. A page that is new rather than
 * restored also plays a zoom-in animation on its first draw. bindContent needs the views to be
 * found first and does nothing without them.
 */
package at.evterel.hotelvienna.views.news;

import app.util.AppLogger;
import app.util.DisplayUtils;
import app.util.FontUtils;
import app.util.ImageLoader;
import shared.ui.toolkit.util.ViewTransitioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.WebView;

public class NewsPageFragment extends Fragment {


    private ImageView imageView;
    private TextView titleView;
    private TextView detailsView;

    /**
     * These defaults are replaced in onCreate. Bundle.getString returns null for a missing key, so
     * each can end up null.
     */
    private String imageUrl ="";
    private String title ="";
    private String description ="";
    /**
     * Kept so the pre-draw listener and the view lookups can reach the inflated layout.
     */
    private View rootView = null;


    /**
     * Values travel in the arguments bundle, which the FragmentManager keeps when it recreates the
     * fragment.
     */
    public static NewsPageFragment newInstance(String imgPath,String title,String des) {
        NewsPageFragment f = new NewsPageFragment();
        Bundle args = new Bundle();
        args.putString("imgPath", imgPath);
        args.putString("title", title);
        args.putString("description", des);
        f.setArguments(args);
        return f;
    }

    private void bindContent(String imgpath,String ttl,String dsc){


        if (imageView == null || titleView == null || detailsView == null)
            return;

        // A null, empty or single-space path skips loading, so the image view keeps whatever the
        // layout gives it.
        if (imgpath != null && !imgpath.equals("") && !imgpath.equals(" ")) {
            ImageLoader.loadImageWithPlaceholder(getActivity().getApplicationContext(), imgpath, imageView, R.mipmap.image_placeholder);
        }

        // A null title is shown as empty text.
        if (ttl != null) {
            titleView.setText(ttl);
        }else {
            titleView.setText("");
        }

        // Stays empty when dsc is null, so the body is cleared at the end.
        CharSequence sequence = "";
        if (dsc != null) {
            // Because autoLinkMask was set in onViewCreated, the stored text is linkified and
            // carries a URLSpan for each web address.
            detailsView.setText(dsc);

            final CharSequence text = detailsView.getText();
            if (!(text instanceof Spannable)) {
                // Returning here skips the final setText, so the text set just above stays as it
                // is.
                return;
            }

            // replace the auto-linked URL spans with spans that open the in-app web view
            final int len = text.length();
            final Spannable spanText = (Spannable) detailsView.getText();
            final URLSpan[] spans = spanText.getSpans(0, len, URLSpan.class);
            // The copy holds the same characters, so span offsets read from spanText still fit it
            // after clearSpans drops every span. For example, a link over characters 4 to 15 keeps
            // 4 to 15.
            final SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            ssb.clearSpans();
            for (final URLSpan span : spans) {
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a link does not
                // join the span.
                ssb.setSpan(new UrlSpan(getActivity(),span.getURL()), spanText.getSpanStart(span), spanText.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sequence = ssb;
        }
        detailsView.setText(sequence);


    }




    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These are read from the bundle filled by newInstance; a missing key gives null, which
        // bindContent handles.
        imageUrl = getArguments().getString("imgPath");
        title = getArguments().getString("title");
        description = getArguments().getString("description");


        super.onCreate(savedInstanceState);
    }

    @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.view_news_details_view, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Only a first creation animates; a page restored from saved state appears without the
        // zoom.
        if (savedInstanceState == null) {
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the animation runs once. Returning
                            // true lets that first frame draw.
                            rootView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                            new ViewTransitioner().animate(rootView, ViewTransitioner.Effect.ZOOM_IN);

                            return true;
                        }
                    });
        }


        imageView = (ImageView) rootView.findViewById(R.id.view_news_details_view_image_view);
        // image height scales with screen width (250 at a width of 640)
        double screenWidth = DisplayUtils.getScreenWidth(getActivity().getApplicationContext());
        // For a screen width of 1080, this gives 1080 / 640 * 250 = 421.875, cast down to 421.
        int imHeight = (int) ((screenWidth / 640) * 250);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The height is changed in place on the existing params. The view has not been laid out
        // yet, so the first layout uses it.
        if (params != null) {
            params.height = imHeight;
        }



        titleView = (TextView) rootView.findViewById(R.id.view_news_details_view_title_text);
        FontUtils.applyFont(getActivity().getApplicationContext(), titleView,FontUtils.condensedFontPath);

        detailsView = (TextView) rootView.findViewById(R.id.view_news_details_view_details_text);
        // This is set before bindContent calls setText, so the body gets URLSpans to replace.
        // LinkMovementMethod makes the clickable spans respond to taps.
        detailsView.setAutoLinkMask(Linkify.WEB_URLS);
        detailsView.setMovementMethod(LinkMovementMethod.getInstance());
        FontUtils.applyDefaultFont(getActivity().getApplicationContext(), detailsView);


        bindContent(imageUrl,title,description);




    }




    /**
     * Being static, it holds no reference to the fragment, only to the activity passed in.
     */
    private static class UrlSpan extends ClickableSpan {

        private String url;
        private Activity activity;

        UrlSpan(Activity activity,final String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onClick(final View widget) {
            AppLogger.log("url:"+url);

            // Only addresses matching Android's WEB_URL pattern open the web view; a tap on
            // anything else does nothing.
            if(Patterns.WEB_URL.matcher(url).matches()) {
                Intent intent = new Intent(activity.getApplicationContext(), WebView.class);
                intent.putExtra("URL", url);
                activity.startActivity(intent);
                // The web view slides in from the right while the current screen slides out to the
                // left.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        }
    }



}
