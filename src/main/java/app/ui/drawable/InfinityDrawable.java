/*
 * Draws three straight strokes whose endpoints slide along fixed curves as progress goes from 0 to
 * 1, so a caller can animate from one arrangement of lines to another. The constructor builds the
 * curves and scales them for the screen density. It pairs them up so that each Segment has a
 * PathPair for its start point and another for its end point. On each draw, every segment asks its
 * two PathPairs where the current progress places the endpoints, optionally trims them for round
 * caps, and draws a line. The paint, progress and scratch buffers are shared by all segments.
 */
package app.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class InfinityDrawable extends Drawable {

	/* *********************************************************************** *
	 *                          Drawing paint & bounds                         *
	 * *********************************************************************** */
	
	private final Rect bounds;
	/**
	 * One paint is shared by all three lines, so setColor, setAlpha and setColorFilter affect
	 * every line equally.
	 */
	private final Paint paint;
	/**
	 * Half the stroke width in pixels, for example 3px at density 3 (a 6px stroke); trimForCap
	 * pulls each endpoint in by this much.
	 */
	private final float halfStroke;
	private final boolean roundCap;
	
	/* *********************************************************************** *
	 *                              Drawing parts                              *
	 * *********************************************************************** */
	
	private Segment firstSegment;
	private Segment secondSegment;
	private Segment thirdSegment;
	
	/* *********************************************************************** *
	 *                    Params defining drawing progress                     *
	 * *********************************************************************** */
	
	private float progress;
	/**
	 * When set, draw flips the picture top to bottom about its centre.
	 */
	private boolean mirrored;
	
	/* *********************************************************************** *
	 *                             Initialization etc.                         *
	 * *********************************************************************** */

	public InfinityDrawable(Resources resources) {
		this(resources, false);
	}
	
	public InfinityDrawable(Resources resources, boolean roundCap) {
		this.roundCap = roundCap;
		float density = resources.getDisplayMetrics().density;
		// The stroke is 2dp wide whatever the density.
		float strokeWidth = 2.0F * density;
		halfStroke = strokeWidth / 2.0F;		
		paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Paint.Cap cap;
		if (roundCap) {
			cap = Paint.Cap.ROUND;
		} else {
			cap = Paint.Cap.BUTT;
		}
		paint.setStrokeCap(cap);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		
		// Intrinsic size: at density 3 this is (int) 70.5 = 70px, which holds the x range 5.042 to
		// 64.959 used by the paths; at density 2 it is 47px and the paths shrink by 2/3.
		int size = (int) (23.5f * density);
		bounds = new Rect(0, 0, size, size);

		Path first2ndPathA = new Path();
		{
			// Each start curve begins at x 5.042 and its matching end curve at x 64.959, at the
			// same y (20, 35 or 50). At progress 0 the three segments are therefore horizontal
			// lines at those heights.
			first2ndPathA.moveTo(5.042F, 20F);
			first2ndPathA.rCubicTo(
					8.125F, -16.317F,
					39.753F, -27.851F,
					55.49F, -2.765F);
		}

		Path first2ndPathB = new Path();
		{
			// The second path of a pair starts where the first ends (5.042 + 55.49 = 60.532, 20 -
			// 2.765 = 17.235), so a point moves smoothly as progress passes 0.5.
			first2ndPathB.moveTo(60.531F, 17.235F);
			first2ndPathB.rCubicTo(
					11.301F, 18.015F,
					-3.699F, 46.083F,
					-23.725F, 43.456F);
		}
        scalePath(first2ndPathA, density);
        scalePath(first2ndPathB, density);
		PathPair first2ndFigure = new PathPair(first2ndPathA, first2ndPathB);

		Path first2ndLeftPathA = new Path();
		{
			first2ndLeftPathA.moveTo(64.959F, 20F);
			first2ndLeftPathA.rCubicTo(
					4.457F, 16.75F,
					1.512F, 37.982F,
					-22.557F, 42.699F);
		}

		Path first2ndLeftPathB = new Path();
		{
			first2ndLeftPathB.moveTo(42.402F, 62.699F);
			first2ndLeftPathB.cubicTo(18.333F, 67.418F,
					8.807F, 45.646F,
					8.807F, 32.823F);
		}
        scalePath(first2ndLeftPathA, density);
        scalePath(first2ndLeftPathB, density);
		PathPair first2ndLeft = new PathPair(first2ndLeftPathA, first2ndLeftPathB);

		// A segment joins its first PathPair's point (the line's start) to its second PathPair's
		// point (the line's end).
		firstSegment = new Segment(first2ndFigure, first2ndLeft);

		Path third3rdPathA = new Path();
		{
			third3rdPathA.moveTo(5.042F, 35F);
			third3rdPathA.cubicTo(5.042F, 20.333F,
					18.625F, 6.791F,
					35F, 6.791F);
		}

		Path third3rdPathB = new Path();
		{
			third3rdPathB.moveTo(35F, 6.791F);
			third3rdPathB.rCubicTo(
					16.083F, 0F,
					26.853F, 16.702F,
					26.853F, 28.209F);
		}
        scalePath(third3rdPathA, density);
        scalePath(third3rdPathB, density);
		PathPair third3rdFigure = new PathPair(third3rdPathA, third3rdPathB);

		Path third3rdLeftPathA = new Path();
		{
			third3rdLeftPathA.moveTo(64.959F, 35F);
			third3rdLeftPathA.rCubicTo(
					0F, 10.926F,
					-8.709F, 26.416F,
					-29.958F, 26.416F);
		}

		Path third3rdLeftPathB = new Path();
		{
			third3rdLeftPathB.moveTo(35F, 61.416F);
			third3rdLeftPathB.rCubicTo(
					-7.5F, 0F,
					-23.946F, -8.211F,
					-23.946F, -26.416F);
		}
        scalePath(third3rdLeftPathA, density);
        scalePath(third3rdLeftPathB, density);
		PathPair third3rdLeft = new PathPair(third3rdLeftPathA, third3rdLeftPathB);

		secondSegment = new Segment(third3rdFigure, third3rdLeft);

		Path fourth4thPathA = new Path();
		{
			fourth4thPathA.moveTo(5.042F, 50F);
			fourth4thPathA.cubicTo(2.5F, 43.312F,
					0.013F, 26.546F,
					9.475F, 17.346F);
		}

		Path fourth4thPathB = new Path();
		{
			fourth4thPathB.moveTo(9.475F, 17.346F);
			fourth4thPathB.rCubicTo(
					9.462F, -9.2F,
					24.188F, -10.353F,
					27.326F, -8.245F);
		}
        scalePath(fourth4thPathA, density);
        scalePath(fourth4thPathB, density);
		PathPair fourth4thFigure = new PathPair(fourth4thPathA, fourth4thPathB);

		Path fourth4thLeftPathA = new Path();
		{
			fourth4thLeftPathA.moveTo(64.959F, 50F);
			fourth4thLeftPathA.rCubicTo(
					-7.021F, 10.08F,
					-20.584F, 19.699F,
					-37.361F, 12.74F);
		}

		Path fourth4thLeftPathB = new Path();
		{
			fourth4thLeftPathB.moveTo(27.598F, 62.699F);
			fourth4thLeftPathB.rCubicTo(
					-15.723F, -6.521F,
					-18.8F, -23.543F,
					-18.8F, -25.642F);
		}
        scalePath(fourth4thLeftPathA, density);
        scalePath(fourth4thLeftPathB, density);
		PathPair fourth4thLeft = new PathPair(fourth4thLeftPathA, fourth4thLeftPathB);

		thirdSegment = new Segment(fourth4thFigure, fourth4thLeft);
	}
	
	// Path coordinates are authored for a density of 3; rescale for other densities
	private static void scalePath(Path path, float factor) {
		final float SCALE = 3F;
		if (factor == SCALE) return;
		Matrix matrix = new Matrix();
		float f = factor / SCALE;
		// Scaling is about the origin, so both positions and sizes shrink or grow with the
		// density.
		matrix.setScale(f, f, 0, 0);
		path.transform(matrix);
	}

	/* *********************************************************************** *
	 *                                  Logic                                  *
	 * *********************************************************************** */
	
    @Override
	public void draw(Canvas canvas) {		
		// Save and restore run only for mirrored draws, so the flip does not leak into the
		// caller's canvas.
		if (mirrored) {
			canvas.save();
			canvas.scale(1, -1, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
		}
		
		// The segments draw in turn through the same scratch arrays, so they must not be drawn
		// from more than one thread at a time.
		firstSegment.draw(canvas);
		secondSegment.draw(canvas);
		thirdSegment.draw(canvas);
		
		if (mirrored) {
			canvas.restore();
		}
	}

	@Override
	public int getIntrinsicHeight() {
		// Size comes from the fixed bounds built in the constructor; draw uses its own coordinates
		// and does not read getBounds.
		return bounds.height();
	}

	@Override
	public int getIntrinsicWidth() {
		return bounds.width();
	}
	
	/**
	 * Reported as translucent because the lines cover only part of the area and the alpha can be
	 * changed.
	 */
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		invalidateSelf();
	}
	
	/**
	 * Values are clamped to the range 0 to 1, for example 1.4 becomes 1 and -0.2 becomes 0, before
	 * a redraw is requested.
	 */
	public void setProgress(float percent) {
		if (percent > 1) {
			percent = 1;
		}
		progress = percent < 0 ? 0 : percent;
		invalidateSelf();
	}
	
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}
	
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}
	
	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	/**
	 * Inner rather than static so it can read progress, roundCap, halfStroke, paint and the shared
	 * scratch points.
	 */
	private class Segment {
		private final PathPair start;
		private final PathPair end;
		private Segment(PathPair start, PathPair end) {
			this.start = start;
			this.end = end;
		}
		private void draw(Canvas canvas) {
			// Both positions are written into the shared arrays before anything reads them in this
			// call.
			start.getPosition(progress, startPoint);
			end.getPosition(progress, endPoint);

			if (roundCap) {
				trimForCap();
			}
			canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
		}
		/**
		 * A round cap reaches halfStroke past each endpoint, so both points move halfStroke inward
		 * along the line. For example, a 60px horizontal line with halfStroke 3 is drawn from 3px
		 * to 57px, and its caps still span the full 60px.
		 */
		private void trimForCap() {
			dx = endPoint[0] - startPoint[0];
			dy = endPoint[1] - startPoint[1];
			length = (float) Math.sqrt(dx * dx + dy * dy);
			// startPoint = end - d*(L - h)/L works out to start + d*h/L, so the start point moves
			// forward by h, just as the end point moves back by h.
			startRatio = (length - halfStroke) / length;
			endRatio = halfStroke / length;
			startPoint[0] = endPoint[0] - dx * startRatio;
			startPoint[1] = endPoint[1] - dy * startRatio;
			endPoint[0] = endPoint[0] - dx * endRatio;
			endPoint[1] = endPoint[1] - dy * endRatio;
		}
	}
	
	/**
	 * Splits progress across two paths: the first half of progress runs along the first path and
	 * the second half along the second.
	 */
	private static class PathPair {
		private final PathMeasure startMeasure;
		private final PathMeasure endMeasure;
		private final float startLength;
		private final float endLength;
		private PathPair(Path start, Path end) {
			startMeasure = new PathMeasure(start, false);
			endMeasure = new PathMeasure(end, false);
			startLength = startMeasure.getLength();
			endLength = endMeasure.getLength();
		}
		private void getPosition(float proportion, float[] position) {
			PathMeasure curr;
			float totalLength;
			// Each half is stretched to cover a whole path. For example, 0.25 gives 0.5 of the
			// first path and 0.75 gives 0.5 of the second, while exactly 0.5 gives the end of the
			// first path.
			if (proportion > .5f) {
				curr = endMeasure;
				totalLength = endLength;
				proportion = 2 * (proportion - .5f);
			} else {
				curr = startMeasure;
				totalLength = startLength;
				proportion *= 2;
			}
			// The position goes into the given array; passing null for the tangent skips computing
			// it.
			curr.getPosTan(proportion * totalLength, position, null);
		}
	}
	
	/**
	 * Scratch values shared by all three segments. draw overwrites both points before it reads
	 * them, so no values carry over from one segment to the next.
	 */
	private final float[] startPoint = new float[] {0, 0}, endPoint = new float[] {0, 0};
	private float startRatio, endRatio, length, dx, dy;
}
