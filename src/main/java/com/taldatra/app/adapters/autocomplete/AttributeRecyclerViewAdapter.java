/*
 * Shows a sorted set of attribute/flag pairs as a row of icons in a RecyclerView. Each icon is
 * loaded through Glide and gets a green ring, and pairs whose flag is false also get a cross drawn
 * over the icon. A position is resolved by walking the set's iterator, so item order is the set's
 * sort order and both binding and id lookup take longer for later positions. Tapping an icon posts
 * a sticky crouton event on the default EventBus that names the attribute, with "No " in front for
 * false pairs.
 */
package com.taldatra.app.adapters.autocomplete;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.util.Events.EventCrouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Iterator;
import java.util.SortedSet;

import org.greenrobot.eventbus.EventBus;

public final class AttributeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The set passed to the constructor is held directly, not copied, so its iteration order
     * defines every adapter position. The Boolean picks the display: true shows the plain icon,
     * and false shows the cross and the "No " prefix.
     */
    private SortedSet<Pair<Attribute, Boolean>> mAttributes;
    /**
     * Used to inflate rows, to start Glide loads and to fetch the ring and cross drawables.
     */
    Context mContext;

    final class AttributeViewHolder extends RecyclerView.ViewHolder {
        ImageView pImageView;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            pImageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new AttributeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.custom_imagview, parent, false));
    }

    public AttributeRecyclerViewAdapter(Context c, SortedSet<Pair<Attribute, Boolean>> attributes) {
        mContext = c;
        mAttributes = attributes;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageView iv = ((AttributeViewHolder) holder).pImageView;

        // A SortedSet has no index access, so the iterator is advanced position times. For
        // position 2 it skips two entries, and the next() below returns the third.
        Iterator<Pair<Attribute, Boolean>> it = mAttributes.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }

        final Pair<Attribute, Boolean> attr = it.next();

        // True pairs load the large icon for their own flag and fall back to setting the resource
        // directly if Glide fails.
        if (attr.second) {
            Glide.with(mContext).load(attr.first.getIconResourceLargeAppropriate(attr.second))
                    .dontAnimate()
                    .listener(new RequestListener() {

                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            // On a failed load the same resource id is set straight on the view,
                            // so the icon still appears, but without the ring.
                            iv.setImageResource(attr.first.getIconResourceLargeAppropriate(attr.second));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The ring is added as the background only after a successful load.
                            Drawable bg = ContextCompat.getDrawable(mContext, R.drawable.green_ring);
                            iv.setBackground(bg);
                            // Returning false lets Glide put the loaded drawable into the view
                            // itself.
                            return false;
                        }
                    })
                    .into(iv);
        } else {
            // False pairs load the same icon variant as true pairs, then draw the cross over it.
            Glide.with(mContext).load(attr.first.getIconResourceLargeAppropriate(true))
                    .dontAnimate()
                    .listener(new RequestListener() {

                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide, so neither the ring nor
                            // the cross is added.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            GlideDrawable drawable = (GlideDrawable) resource;
                            Drawable bg = ContextCompat.getDrawable(mContext, R.drawable.green_ring);
                            iv.setBackground(bg);

                            // Overlay the cross icon on top of the attribute icon
                            Drawable[] layers = new Drawable[2];
                            // Layer 0 is drawn first, so the cross in layer 1 sits on top of the
                            // icon.
                            layers[0] = drawable;
                            layers[1] = ContextCompat.getDrawable(mContext, R.drawable.ic_x);

                            LayerDrawable layerList = new LayerDrawable(layers);
                            iv.setImageDrawable(layerList);
                            // Returning true tells Glide the listener has already set the image,
                            // so Glide does not replace the layered drawable with the bare icon.
                            return true;
                        }
                    })
                    .into(iv);
        }
        // The listener is replaced on each bind, so a recycled view reports the pair it now shows.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an attribute named "Water" shows "Water" when its flag is true and
                // "No Water" when it is false.
                String negativity = "";
                if (!attr.second) {
                    negativity = "No ";
                }
                EventBus.getDefault().postSticky(new EventCrouton(negativity + attr.first.mName, Style.INFO,
                        MyApplication.getInstance().getResources().getInteger(R.integer.crouton_short_duration)));

            }
        });
    }

    @Override
    public final int getItemCount() {
        return mAttributes.size();
    }

    @Override
    public final long getItemId(int position) {
        Iterator<Pair<Attribute, Boolean>> it = mAttributes.iterator();
        for (int i = 0; i < position; i++) {
            it.next();
        }

        final Pair<Attribute, Boolean> attr = it.next();

        if (attr.second) {
            // Picks the id field that matches the pair's flag.
            return attr.first.mHashCodePositive;
        } else {
            return attr.first.mHashCodeNegative;
        }

    }

}
