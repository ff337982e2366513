// Stand-in for cardslib's CardViewNative (not served here): a CardView whose views come from its
// layout. setCard has the card's header fill the CardViewNative's first child, its thumbnail fill
// the first ImageView inside it, and the card fill that child too; it sets the card's background
// colour and hands clicks and long clicks to the card's listeners.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends CardView {
    private boolean mRecycle;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the view shows another card than before in the same views. */
    public void setRecycle(boolean recycle) {
        mRecycle = recycle;
    }

    public void setCard(final Card card) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content instanceof ViewGroup) {
            if (card.getCardHeader() != null) {
                card.getCardHeader().setupInnerViewElements((ViewGroup) content, content);
            }
            card.setupInnerViewElements((ViewGroup) content, content);
        }
        ImageView thumbnail = firstImageView(this);
        if (thumbnail != null && card.getCardThumbnail() != null) {
            card.getCardThumbnail().setupInnerViewElements(thumbnail);
        }
        if (card.mBackgroundColorResourceId != 0) {
            setCardBackgroundColor(ContextCompat.getColor(getContext(), card.mBackgroundColorResourceId));
        }
        setOnClickListener(card.getOnClickListener() == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                card.getOnClickListener().onClick(card);
            }
        });
        setOnLongClickListener(card.getOnLongClickListener() == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return card.getOnLongClickListener().onLongClick(card, v);
            }
        });
    }

    private static ImageView firstImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = firstImageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
