package at.evterel.atlibrary.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import at.evterel.hotelvienna.R;

/**
 * Implementation for allowing Text that is drawn along a path.
 */
public class VerticalTextView extends View {

    /**
     * Paint and Paths for drawing
     */
    private TextPaint textPaint;
    private Path textPath = new Path();

    /**
     * Text to draw and direction in which to draw.
     * 0 == TOP TO BOTTOM
     * 1 == BOTTOM TO TOP
     */
    private String text = "";
    private int direction;

    /**
     * Used to store the bounds of the text.
     */
    Rect textBounds = new Rect();

    /**
     * Public constructor for a view that draws text along a Path
     * in the specified direction.
     */
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init
        initPaint();

        // read attributes: 0 = direction, 1 = text, 2 = textColor, 3 = textSize
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.verticaltextview);

        CharSequence s = a.getString(R.styleable.verticaltextview_text);
        if (s != null) {
            text = s.toString();
        }
        // The default is 15 px. A zero or negative size leaves the size set in initPaint.
        int textSize = a.getDimensionPixelOffset(R.styleable.verticaltextview_textSize, 15);
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }
        textPaint.setColor(a.getColor(R.styleable.verticaltextview_textColor, Color.BLACK));

        // 0 draws top to bottom. Any other value draws bottom to top.
        direction = a.getInt(R.styleable.verticaltextview_direction, 0);

        // The attributes must all be read before recycling, because the TypedArray cannot be used
        // afterwards.
        a.recycle();

        requestLayout();
        invalidate();
    }


    /**
     * Convenience method for initializing the Paint object.
     */
    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Used during the measure step to calculate the needed width.
     */
    private int measureWidth(int measureSpec) {
        int preferred = textBounds.width();

        return getMeasurement(measureSpec, preferred);
    }

    /**
     * Used during the measure step to calculate the needed height.
     */
    private int measureHeight(int measureSpec) {
        int preferred = textBounds.height();

        return getMeasurement(measureSpec, preferred);
    }

    /**
     * Convenience method to determine what size the view wants to be.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        // UNSPECIFIED falls into the default branch and gets the preferred size.
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // This means the width of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    /**
     * Draws the text along a vertical path.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startY = this.getHeight();
        textPath.reset();
        if (direction == 0) {  // top to bottom
            // Going downward, the glyphs rise to the right of the path, so the path moves left by
            // half the text height to centre them. For example, width 100 and text height 30 give
            // x = 50 - 15 = 35.
            int startX = (this.getWidth() >> 1) - (textBounds.height() >> 1);
            textPath.moveTo(startX, 0);
            textPath.lineTo(startX, startY);
        } else {
            // Going upward, the glyphs rise to the left, so the path moves right instead. Width
            // 100 and height 30 give x = 65.
            int startX = (this.getWidth() >> 1) + (textBounds.height() >> 1);
            textPath.moveTo(startX, startY);
            textPath.lineTo(startX, 0);
        }

        canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The bounds are refreshed on every measure, so changes from setText and setTextSize
        // apply. onDraw reuses the bounds from the last measure.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The text runs vertically, so its height sets the view width and its length sets the view
        // height. For example, bounds of 200x30 prefer a 30 px wide, 200 px tall view.
        int measuredWidth = measureHeight(widthMeasureSpec);
        int measuredHeight = measureWidth(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    //methods to be exposed are below this point

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

}
