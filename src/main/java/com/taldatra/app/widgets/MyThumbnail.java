/*
 * A card thumbnail that fills its image view from the owning card. It uses the card's own drawable
 * when it has one, and otherwise a circle-cropped, thumbnail-size profile picture for the card's
 * user id.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.taldatra.app.adapters.CardWithThumbnail;
import com.taldatra.app.util.pictures.ProfilePictures;

import it.gmariotti.cardslib.library.internal.CardThumbnail;

public final class MyThumbnail extends CardThumbnail {
    private CardWithThumbnail card;

    public MyThumbnail(Context activityContext, CardWithThumbnail card) {
        super(activityContext);
        this.card = card;
    }

    @Override
    public final void setupInnerViewElements(View viewImage) {
        // The inner view must be an ImageView, or this cast throws.
        ImageView iv = (ImageView) viewImage;
        if (card.thumbDrawable != null) {
            iv.setImageDrawable(card.thumbDrawable);
        } else {
            iv.setImageBitmap(ProfilePictures.getInstance().getCircleCenterCrop(card.user_id,
                    ProfilePictures.Size.THUMB));
        }
    }
}
