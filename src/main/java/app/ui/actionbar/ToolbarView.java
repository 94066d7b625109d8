/*
 * Builds an action bar as one horizontal row of four children in fixed order: a left tool strip, a
 * square logo, a two-line title block and a right tool strip. The constructor runs init, which
 * creates every child and sets its layout params. The fluent with* methods then restyle those
 * children in place and return the bar so calls can be chained. Tools are appended through
 * addLeftTool and addRightTool, and setActionBarVisibility passes each visibility change on to an
 * optional listener.
 */
package app.ui.actionbar;

import app.util.ColorMapper;
import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.FontUtils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.evterel.hotelvienna.R;

public class ToolbarView extends LinearLayout {

	/**
	 * Child views created once by init; every other method assumes init has already run, since
	 * these fields are null until then.
	 */
	protected LinearLayout titleLayout = null;
	protected TextView titleView = null;
	protected TextView subtitleView = null;
	protected ImageView logoView = null;
	protected LinearLayout leftToolsLayout = null;
	protected LinearLayout rightToolsLayout = null;

	private LinearLayout.LayoutParams titleLayoutParams = null;
	private LinearLayout.LayoutParams logoLayoutParams = null;
	private LinearLayout.LayoutParams leftToolsParams = null;
	private LinearLayout.LayoutParams rightToolsParams = null;

	/**
	 * Height in pixels shared by the bar's minimum height, the logo cell and each left tool cell;
	 * init sets it before any child is created.
	 */
	public int actionBarHeight = 0;

	/**
	 * Only setActionBarVisibility notifies this listener; calling setVisibility directly skips it.
	 */
	private ActionBarVisibilityListener visibilityListener = null;

	public ToolbarView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each left tool gets a square cell as tall as the bar, so on a 56dp-high bar every tool takes
	 * 56dp of width whatever its own size. The strip is shown on the first add.
	 */
	public void addLeftTool(View v) {
		leftToolsLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams leftToolParams = new LinearLayout.LayoutParams(
				actionBarHeight, actionBarHeight);
		leftToolParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		leftToolsLayout.addView(v, leftToolParams);
	}

	/**
	 * Right tools keep their own width, fill the bar's height and get a 6dp gap on their right
	 * edge.
	 */
	public void addRightTool(View v) {
		rightToolsLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams rightToolParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightToolParams.setMargins(
				0,
				0,
				(int) DisplayUtils.dpToPx(getContext(), 6),
				0);
		rightToolParams.gravity = Gravity.CENTER_VERTICAL;
		rightToolsLayout.addView(v, rightToolParams);
	}

	/**
	 * Removes the tools but leaves the strip's visibility as it was, so an emptied strip stays
	 * VISIBLE.
	 */
	public void clearLeftTools() {
		leftToolsLayout.removeAllViews();
	}

	/**
	 * Each call adds four more children to the bar, so it is meant to run once per instance, from
	 * the constructor.
	 */
	public void init(Context context) {
		actionBarHeight = (int) DisplayUtils.dpToPx(context, 56);
		TypedValue typedValue = new TypedValue();
		// The 56dp fallback is kept only when the theme does not resolve actionBarSize; otherwise
		// the theme's size, converted to pixels, replaces it.
		if (getContext().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					typedValue.data, getResources().getDisplayMetrics());
		}
		this.setMinimumHeight(actionBarHeight);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(ColorUtils.getTransparentParsed());
		this.setId(R.id.ATActionBarID);
		final int toolPaddingRightLeft = (int) DisplayUtils.dpToPx(context, 5);

		// Weight 1 is the only weight in the row, so the title block takes whatever width the tool
		// strips and logo leave over.
		titleLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		titleLayoutParams.setMargins(toolPaddingRightLeft, toolPaddingRightLeft, toolPaddingRightLeft,
				toolPaddingRightLeft);

		logoLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		logoLayoutParams.gravity = Gravity.CENTER;
		// These assignments override WRAP_CONTENT and MATCH_PARENT above, making the logo a square
		// of actionBarHeight on each side.
		logoLayoutParams.height = actionBarHeight;
		logoLayoutParams.width = actionBarHeight;

		leftToolsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftToolsParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		rightToolsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightToolsParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		leftToolsLayout = new LinearLayout(context);
		leftToolsLayout.setOrientation(HORIZONTAL);
		leftToolsLayout.setPadding(0, 0, 0, 0);
		leftToolsLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Both tool strips start GONE and take no width until a tool is added.
		leftToolsLayout.setVisibility(View.GONE);
		// Children are added in display order: left tools, logo, title block, then right tools
		// (added last, below).
		this.addView(leftToolsLayout, leftToolsParams);

		logoView = new ImageView(context);
		logoView.setScaleType(ScaleType.FIT_CENTER);
		logoView.setPadding(toolPaddingRightLeft, toolPaddingRightLeft,
				toolPaddingRightLeft, toolPaddingRightLeft);
		logoView.setVisibility(View.GONE);
		this.addView(logoView, logoLayoutParams);

		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(VERTICAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setPadding(0, 0, 0, 0);

		titleView = new TextView(context);
		titleView.setTextColor(ColorMapper.getDefaultColor());
		titleView.setText("Default Title");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// This padding is in raw pixels, unlike the dp-based padding used elsewhere in init.
		titleView.setPadding(5, 0, 5, 0);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setBackgroundDrawable(null);
		titleView.setSingleLine();
		FontUtils.applyFont(getContext(), titleView, FontUtils.condensedFontPath);
		// Within the vertical title block, the title and subtitle split any spare height 2:1.
		titleLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2.0f));
		subtitleView = new TextView(context);
		subtitleView.setTextColor(ColorMapper.getDefaultColor());
		subtitleView.setText("Default Subtitle");
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subtitleView.setPadding(5, 0, 5, 0);
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
		subtitleView.setBackgroundDrawable(null);
		subtitleView.setSingleLine();
		FontUtils.applyDefaultFont(getContext(), subtitleView);
		titleLayout.addView(subtitleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

		this.addView(titleLayout, titleLayoutParams);

		rightToolsLayout = new LinearLayout(context);
		rightToolsLayout.setOrientation(HORIZONTAL);
		rightToolsLayout.setGravity(Gravity.RIGHT);
		rightToolsLayout.setPadding(0, 0, 0, 0);
		rightToolsLayout.setHorizontalGravity(Gravity.RIGHT);
		rightToolsLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightToolsLayout.setVisibility(View.GONE);
		this.addView(rightToolsLayout, rightToolsParams);
	}

	/**
	 * Each with* method changes its view at once and returns this, so calls can be chained after
	 * construction.
	 */
	public ToolbarView withBackgroundColor(int color) {
		this.setBackgroundColor(color);
		return this;
	}

	/**
	 * Shows the logo, which init left GONE.
	 */
	public ToolbarView withLogo(int drawableID) {
		logoView.setVisibility(View.VISIBLE);
		logoView.setScaleType(ScaleType.FIT_CENTER);
		logoView.setImageResource(drawableID);
		return this;
	}

	public ToolbarView withSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		return this;
	}

	/**
	 * The bar carries the side menu's toggle from now on: the logo gives way to it.
	 */
	public void attachMenu() {
		logoView.setVisibility(View.GONE);
	}

	/**
	 * Places v in the logo's square cell, just before the title block.
	 */
	public void setCenterView(ImageView v) {
		this.addView(v, indexOfChild(titleLayout), new LinearLayout.LayoutParams(logoLayoutParams));
	}

	/**
	 * The with* setters apply at once; this only lays the bar out again.
	 */
	public void refresh() {
		requestLayout();
	}

	public LinearLayout getLeftToolsView() {
		return leftToolsLayout;
	}

	public ImageView getLogoView() {
		return logoView;
	}

	public LinearLayout getRightToolsView() {
		return rightToolsLayout;
	}

	public TextView getSubTitleTextView() {
		return subtitleView;
	}

	public LinearLayout getTitleTextLayout() {
		return titleLayout;
	}

	public TextView getTitleTextView() {
		return titleView;
	}

	public ToolbarView withSubtitleColor(int color) {
		subtitleView.setTextColor(color);
		return this;
	}

	public ToolbarView withTitle(String title) {
		titleView.setText(title);
		return this;
	}
	
	public ToolbarView withTitleColor(int color) {
		titleView.setTextColor(color);
		return this;
	}

	/**
	 * Sets the visibility first, then hands the same VISIBLE, INVISIBLE or GONE value to the
	 * listener, if one is set.
	 */
	public void setActionBarVisibility(int visibility) {
		this.setVisibility(visibility);
		if (visibilityListener != null) {
			visibilityListener.onVisibilityChanged(visibility);
		}
	}

	/**
	 * Removes all four standard children, so the fields still refer to views that are no longer
	 * shown; later with* or add*Tool calls change those detached views, not the bar.
	 */
	public void setCustomActionbar(View child) {
		this.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight, 1.0f);
		params.gravity = Gravity.CENTER;
		params.setMargins(0, 0, 0, 0);
		this.addView(child, params);
	}

	/**
	 * Swaps out the title and subtitle views inside the title block; the block keeps its place in
	 * the row, but withTitle and withSubtitle then change views that are not shown.
	 */
	public void setCustomTitleTextLayout(View customTitle) {
		titleLayout.removeAllViews();
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight, 1.0f);
		titleParams.gravity = Gravity.CENTER;
		// The side margins come from a dimension resource, so they follow the resource qualifiers
		// rather than the 5dp used by init.
		int paddingLRTitle = getResources().getDimensionPixelSize(R.dimen.atactionbar_title_distance);
		titleParams.setMargins(paddingLRTitle, 0, paddingLRTitle, 0);
		titleLayout.addView(customTitle, titleParams);
	}

	public void setLogoOnClickListener(View.OnClickListener listener) {
		logoView.setOnClickListener(listener);
	}

	public void setOnActionBarVisibilityChangeListener(
			ActionBarVisibilityListener actionBarVisibilityListener) {
		this.visibilityListener = actionBarVisibilityListener;
	}

	public void setTitleTextOnClickListener(
			View.OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}

    /**
     * Callback for setActionBarVisibility; it receives the View visibility constant that was just
     * applied.
     */
    public interface ActionBarVisibilityListener {
        public void onVisibilityChanged(int visibility);
    }
}
