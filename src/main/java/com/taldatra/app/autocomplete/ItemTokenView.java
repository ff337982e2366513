/*
 * Abstract token autocomplete field whose tokens are Items; subclasses only supply the token
 * layout. Each token view shows the item's name and, when the adapter asks for icons, an icon
 * chosen by offer type. The view is remembered in mTokenViews under its token. Filtering starts
 * once at least one character lies between the current token start and the cursor. While
 * unfocused, the field takes all touches itself to press-highlight the token under the finger and
 * report taps to an UnfocusedTokenClickListener.
 */
package com.taldatra.app.autocomplete;

import android.content.Context;
import com.taldatra.app.R;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.adapters.autocomplete.ItemCompletionViewAdapter;
import com.taldatra.app.adapters.lists.TracksAdapter;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemTokenView extends TokenCompleteTextView implements View.OnClickListener, TokenCompleteTextView.TokenListener
{
	/**
	 * One shared empty collection passed to the icon lookup by every instance, so it must stay
	 * empty.
	 */
	private static final Collection<Integer> EMPTY_LIST = new ArrayList<Integer>();

	/** Called when a token is tapped while this view is not focused. */
	public interface UnfocusedTokenClickListener { void onClick(View anchor, Object token); }

	private UnfocusedTokenClickListener unfocusedTokenClickListener;
	/**
	 * Kept alongside the superclass copy because enoughToFilter needs it; setTokenizer keeps the
	 * two in step.
	 */
	private Tokenizer tokenizer;
	/**
	 * Starts empty, so before setPrefix the clamp in enoughToFilter has no effect.
	 */
	private CharSequence prefix = "";
	/**
	 * Filled by getViewForObject and read by onTouchEvent to set each token's pressed state.
	 */
	private final Map<Object, View> mTokenViews = new HashMap<Object, View>();

	public final void setUnfocusedTokenClickListener(final UnfocusedTokenClickListener l) { unfocusedTokenClickListener = l; }

	@Override
	public void setTokenizer(final Tokenizer t) { super.setTokenizer(t); tokenizer = t; }

	@Override
	public void setPrefix(final CharSequence p) { super.setPrefix(p); prefix = p; }

	@Override
	protected Object defaultObject(final String completionText) { return null; }

	public final void appendText(final CharSequence text) { append(text); }
	
	public abstract int getEditLayoutRes();
	
	@Override
	protected final View getViewForObject(final Object object)
	{
		final Item item = (Item)object;
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(getEditLayoutRes(), (ViewGroup) getParent(), false);
		((TextView)view.findViewById(R.id.text)).setText(item.mName);
		final ImageView img = (ImageView)view.findViewById(com.taldatra.app.R.id.img);

		// Any adapter set here must be an ItemCompletionViewAdapter; with no adapter the icon
		// keeps its layout visibility.
		if (getAdapter() != null && ((ItemCompletionViewAdapter)getAdapter()).showIcon())
		{
			if (item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.POINTS)
			{
				img.setVisibility(View.VISIBLE);
				// A point's icon is derived from its tags.
				final int resid = Attributes.getInstance().getSingleIconResourceLarge(item.mTags, EMPTY_LIST);
				img.setImageResource(resid);
			}
			else if (item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.TRACKS)
			{
				img.setVisibility(View.VISIBLE);
				img.setImageDrawable(TracksAdapter.getIconForTrack(item.mName));
			}
			else if (item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.TOWNS)
			{
				img.setVisibility(View.VISIBLE);
				img.setImageResource(com.taldatra.app.R.drawable.icon_marker_town);
			}
			else if (item.mFilterableOfferTypeEnum == FilterableOfferTypeEnum.USERS)
			{
				img.setVisibility(View.VISIBLE);
				
				final FeedThumbnail ft = new FeedThumbnail();
				// A user's thumbnail is loaded by user id on the current thread.
				ft.loadImage(img, item.mId, FeedThumbnail.LOAD_ON_THREAD.THIS);
			}
			else img.setVisibility(View.INVISIBLE);
		}
		
		mTokenViews.put(object, view);
		return view;
	}
	 
	@Override
	public int getThreshold() { return 1; }

	/**
	 * Worked case: with prefix "To: " (length 4), text "To: ab" and the cursor at 6, a start
	 * inside the prefix is clamped to 4, giving 6-4=2 ≥ 1, so filtering starts.
	 */
	@Override
	public boolean enoughToFilter() 
	{
		final Editable text = getText();
        final int end = getSelectionEnd();
        // With no selection or no tokenizer, the token start cannot be found, so nothing is
        // filtered.
        if (end < 0 || tokenizer == null) { return false; }
        int start = tokenizer.findTokenStart(text, end);
        if (start < prefix.length()) { start = prefix.length(); }
        return end - start >= getThreshold();
	}

	public ItemTokenView(final Context context, final AttributeSet attrs, final int defStyle) {	super(context, attrs, defStyle); }
	public ItemTokenView(final Context context, final AttributeSet attrs)	{ super(context, attrs); }
	public ItemTokenView(final Context context) { super(context); }
	
	@Override
	public final void onTokenAdded(final Object token) { }

	@Override
	public final void onTokenRemoved(final Object token) { }
	
	@Override
	public void onClick(final View v)
	{
		//We exploit this method to enable the on-click showdropdown()
		if (isFocusable() && !isPopupShowing())
		{
			showDropDown();
			performFiltering(getText(), 0);
			Keyboard.open(this);
		}
	}

	@SuppressWarnings("unchecked")
	public final boolean contains(final Item tgt)
	{
		for (final Object pair: getObjects())
		{
			// Compares ids directly, the same rule Item.equals uses.
			if (((Item)pair).mId == tgt.mId) return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public List<Item> getCurrentTokens()
	{
		final List<Item> ret = new ArrayList<Item>();
		for (final Object o: getObjects()) ret.add((Item)o);
		return ret;
	}
	
    public final void clearAllTokens()
    {
    	final Editable text = getText();
    	if (text == null) return;
    	
        // The span array is fetched once, but each span's offsets are read fresh after the earlier
        // deletions have shifted the text.
        for (final TokenCompleteTextView.TokenImageSpan token : text.getSpans(0, text.length(), TokenImageSpan.class))
        {
            final int start = text.getSpanStart(token);
            final int end = text.getSpanEnd(token) + 1;//delete the following space char
            text.delete(start, end);
        }
        // Removes any typed text left outside token spans.
        text.clear();//clear the buffer
    }
    
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		final int action = event.getActionMasked();
        if (!isFocused())
        {
            final TokenImageSpan[] links = getText().getSpans(0, getText().length(), TokenImageSpan.class);

            // Every token is un-pressed first, so only the token under the current event can end
            // up highlighted.
            for (final TokenImageSpan span: links) { mTokenViews.get(span.getToken()).setPressed(false); }

            TokenImageSpan current = null;

            // -1 means no text offset matches the touch point.
            final int offset = getOffsetForPosition(event.getX(), event.getY());

            if (offset != -1)
            {
                final TokenImageSpan[] pointedTokens = getText().getSpans(offset, offset, TokenImageSpan.class);

                // Only the first span at the offset is used.
                if (pointedTokens.length > 0) { current = pointedTokens[0]; }
            }

            if (current != null)
            {
                // Down and move highlight the token; on up it stays unpressed from the reset above
                // and the tap is reported. Other actions only clear the highlight.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) { mTokenViews.get(current.getToken()).setPressed(true); }
                else if (action == MotionEvent.ACTION_UP)
                {
                    if (unfocusedTokenClickListener != null) { unfocusedTokenClickListener.onClick(this, current.getToken()); }
                }
            }

            // Redraws the changed pressed states; returning true means super.onTouchEvent never
            // runs while unfocused.
            invalidate();
            return true;
        }
        else { return super.onTouchEvent(event); }
	}
}
