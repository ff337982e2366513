/*
 * Binds the product rows of a cursor to cards in a RecyclerView for the resupply flow, showing
 * each product's title with its minimum price and a thumbnail, and posting an EventProductClicked
 * with the product id when a card is tapped. The cursor comes from BaseRecyclerCursorAdapter as
 * mCursor, and every read first moves it to the requested row. That move and the reads after it
 * sit inside a lock on the cursor, so any other code that locks the same cursor cannot move it
 * between them. The thumbnail comes from the first image in a JSON "images" column: a local file
 * is used when one exists, and otherwise it is fetched from the network.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldatra.app.R;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Events.EventProductClicked;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.TextUtils;
import com.shopify.buy.model.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class ProductListAdapter extends BaseRecyclerCursorAdapter {
    public ProductListAdapter(Activity activity, SimpleRecyclerViewFragment<Cursor> fragment) {
        super(activity, fragment);
    }

    @Override
    public final int getItemViewType(final int position) {
        // Every row uses the same card layout, so a single view type is enough.
        return 0;
    }

    @Override
    public final long getItemId(final int position) {
        // -1 is returned when there is no usable cursor or the position is out of range.
        long id = -1;
        if (mCursor != null && !mCursor.isClosed() && position >= 0 && position < getItemCount()) {
            synchronized (mCursor) {
                mCursor.moveToPosition(position);
                // The stable id is the product's "productId" column, the same value that a tap on
                // the card posts.
                id = mCursor.getLong(mCursor.getColumnIndexOrThrow("productId"));
            }
        }
        return id;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_resupply_card, parent, false);
        return new ProductCardViewHolder(listItem);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        // Binding is skipped when the cursor is missing, closed or shorter than the position, so
        // the card keeps whatever it showed before.
        if (mCursor != null && !mCursor.isClosed() && (i >= 0 && i < getItemCount())) {
            synchronized (mCursor) {
                mCursor.moveToPosition(i);
                final String productTitle = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
                // The price is a string and is shown as it is stored, so a title "Gauze" with
                // price "4.50" reads "Gauze / $4.50".
                final String price = mCursor.getString(mCursor.getColumnIndexOrThrow("minimumPrice"));
                ((ProductCardViewHolder) holder).mTitleView.setText(productTitle + " / $" + price);

                final ImageView imageView = ((ProductCardViewHolder) holder).mThumbnailView;
                // A recycled card would otherwise keep the previous product's picture while the
                // new one loads, or keep it for good when this product has no image.
                imageView.setImageDrawable(null);
                final String imagesJson = mCursor.getString(mCursor.getColumnIndexOrThrow("images"));
                if (!TextUtils.isEmpty(imagesJson)) {
                    final Gson gson = new Gson();
                    final Type t = new TypeToken<List<Image>>() {
                    }.getType();
                    // The column holds a JSON array of Image objects, and only the first entry's
                    // src is used.
                    final List<Image> images = gson.fromJson(imagesJson, t);
                    if (images.size() > 0) {
                        final String imageSrc = images.get(0).getSrc();
                        // CollectionListAdapter.getFile maps the image URL to a local file, so a
                        // thumbnail already on disk is shown without any network access.
                        final File file = CollectionListAdapter.getFile(imageSrc);
                        if (file.exists()) {
                            Glide.with(imageView.getContext()).load(file).into(imageView);
                        } else {
                            // With no file on disk, the image is requested only when the throttled
                            // network check passes; otherwise the thumbnail stays empty.
                            if (NetworkUtil.isSyncNetworkConnectedThrottled()) {
                                Picasso.with(imageView.getContext()).load(imageSrc).into(CollectionListAdapter.getTarget(imageSrc, imageView));
                            }
                        }
                    }
                }

                ProductCardViewHolder viewHolder = (ProductCardViewHolder) holder;
                final View card = viewHolder.mCardView;
                // The product id is stored on the card at each bind, so a recycled card always
                // reports the product it currently shows rather than one it showed earlier.
                card.setTag(mCursor.getLong(mCursor.getColumnIndexOrThrow("productId")));
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // The tag holds a boxed Long from the bind above, so this cast unboxes it
                        // back to the id.
                        final long id = (long) v.getTag();
                        EventBus.getDefault().post(new EventProductClicked(id));
                    }
                });
            }
        }
    }

    /**
     * Holds the card, title and thumbnail views that findViewById returns once, so binding does
     * not search the layout again for each row.
     */
    public static final class ProductCardViewHolder extends RecyclerView.ViewHolder {
        final View mCardView;
        final TextView mTitleView;
        final ImageView mThumbnailView;

        public ProductCardViewHolder(final View listItem) {
            super(listItem);
            mCardView = listItem.findViewById(R.id.cardview);
            mTitleView = (TextView) listItem.findViewById(R.id.product_title);
            mThumbnailView = (ImageView) listItem.findViewById(R.id.high_alert_thumbnail);
        }
    }
}
