package co.com.zenretia.custombottomsheetbehavior.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.taldatra.app.R;

/**
 * Paints a solid band across the full width, rising from the bottom edge by mFillHeightPx pixels.
 */
public final class PartialFillView extends View {

	private Paint paint = new Paint();

	public PartialFillView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		// Let this view draw its content
		setWillNotDraw(false);
		
		// Configure the paint
		refreshConfig();


	}
		
	public PartialFillView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	 
	
	/**
	 * Field initializers run before the constructor body, so refreshConfig there already sees the
	 * default color id.
	 */
	private int mFillHeightPx = 0;
	// Color resource id
	private int mColor = R.color.partial_fill;
	
	/**
	 * Sets the fill height, in pixels.
	 *
	 * @param height
	 *            the fill height
	 */
	public final void setFillHeightPx(final int height) {
		// Takes effect on the next draw; nothing here requests one.
		mFillHeightPx = height;
	}
	
	/**
	 * Sets the color of the filled region
	 *
	 * @param color
	 *            the new color resource id
	 */
	public final void setColor(int color) {
		// This is a resource id, not a color value; refreshConfig resolves it.
		this.mColor = color;
		
		refreshConfig();
	}

	private void refreshConfig(){
		paint.setColor(getResources().getColor(mColor));
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A height of zero draws nothing; a height above the view's height covers the whole view.
		canvas.drawRect(0, canvas.getHeight() - mFillHeightPx,
				canvas.getWidth(), canvas.getHeight(), paint);

	}

}
