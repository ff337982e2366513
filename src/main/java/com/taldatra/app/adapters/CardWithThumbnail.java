/*
 * A card from the cards library that also carries a user id and a thumbnail drawable in public
 * fields, for callers to set and read.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import it.gmariotti.cardslib.library.internal.Card;

public class CardWithThumbnail extends Card {

    public long user_id;
    public Drawable thumbDrawable;

    public CardWithThumbnail(Context context) {
        super(context);
    }

}
