// Stand-in for cardslib's Card (a fork; not served here): a card's header, thumbnail, background
// colour and click listeners, which CardViewNative shows.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class Card extends BaseCard {
    /** Colour resource of the card's background; 0 keeps the view's own. */
    public int mBackgroundColorResourceId;

    private CardHeader mCardHeader;
    private CardThumbnail mCardThumbnail;
    private OnCardClickListener mOnClickListener;
    private OnLongCardClickListener mOnLongClickListener;

    public Card(Context context) {
        super(context);
    }

    public interface OnCardClickListener {
        void onClick(Card card);
    }

    public interface OnLongCardClickListener {
        boolean onLongClick(Card card, View view);
    }

    /** Fills the card's own views; parent holds them. */
    public void setupInnerViewElements(ViewGroup parent, View view) {}

    public void addCardHeader(CardHeader header) {
        mCardHeader = header;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardThumbnail(CardThumbnail thumbnail) {
        mCardThumbnail = thumbnail;
    }

    public CardThumbnail getCardThumbnail() {
        return mCardThumbnail;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnLongClickListener(OnLongCardClickListener listener) {
        mOnLongClickListener = listener;
    }

    public OnLongCardClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }
}
