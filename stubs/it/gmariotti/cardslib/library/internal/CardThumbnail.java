// Stand-in for cardslib's CardThumbnail (not served here): fills a card's thumbnail image view.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardThumbnail extends BaseCard {
    private boolean mExternalUsage;

    public CardThumbnail(Context context) {
        super(context);
    }

    /** The thumbnail is drawn by setupInnerViewElements, not loaded from a resource or URL. */
    public void setExternalUsage() {
        mExternalUsage = true;
    }

    public void setupInnerViewElements(View imageView) {}
}
