/*
 * Binds cart rows from a cursor into cards with a thumbnail, the product title, price times
 * quantity, and minus and plus buttons. Each row's columns are read from the inherited cursor
 * while holding a lock on it. User actions leave the adapter only as EventBus posts: a product
 * click event, or an add-to-cart event carrying the row's variant with a change of -1 or +1.
 * Thumbnails come from the disk cache and download helpers of CollectionListAdapter, so both
 * adapters read and fill one image store.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatra.app.R;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Events.EventAddVariantToCart;
import com.taldatra.app.util.Events.EventProductClicked;
import com.taldatra.app.util.NetworkUtil;
import com.shopify.buy.model.ProductVariant;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public final class CartAdapter extends BaseRecyclerCursorAdapter {

    public CartAdapter(Activity activityContext, SimpleRecyclerViewFragment<Cursor> simpleRecyclerViewFragment) {
        super(activityContext, simpleRecyclerViewFragment);
    }

    @Override
    public int getItemViewType(int i) {
        // Every row uses the same card layout, so a single view type is enough.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // Returns -1 when there is no open cursor or the position is outside the rows; otherwise
        // the row's productId column serves as the item id.
        if (mCursor == null || mCursor.isClosed() || i < 0 || i >= getItemCount()) {
            return -1;
        }

        // The lock stops other code that shares this cursor from moving it between moveToPosition
        // and the column reads that depend on that position.
        synchronized (mCursor) {
            mCursor.moveToPosition(i);
            return mCursor.getLong(mCursor.getColumnIndexOrThrow("productId"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_card, parent, false);
        return new CartCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mCursor == null || mCursor.isClosed() || position < 0 || position >= getItemCount()) {
            return;
        }

        synchronized (mCursor) {
            mCursor.moveToPosition(position);

            // The variant is filled from the whole current row while the cursor still sits at this
            // position; it is kept in the button tags so clicks never need the cursor again.
            ProductVariant variant = new ProductVariant();
            variant.setFromCursor(mCursor);

            {
                ImageView target = ((CartCardViewHolder) holder).mThumbnailView;
                // Clears any image left over from a recycled row, so a stale thumbnail does not
                // show while the new one loads or when this row has no url.
                target.setImageDrawable(null);
                String url = mCursor.getString(mCursor.getColumnIndexOrThrow("imageUrl"));

                if (url != null) {
                    // An existing file at the hashed path means the image was saved earlier, so it
                    // is shown from disk. Otherwise it is downloaded only when the throttled
                    // network check passes, and the target saves it to that same path for later
                    // binds.
                    File file = CollectionListAdapter.getFile(url);

                    if (file.exists()) {
                        Glide.with(target.getContext()).load(file).into(target);
                    } else if (NetworkUtil.isSyncNetworkConnectedThrottled()) {
                        Picasso.with(target.getContext()).load(url).into(CollectionListAdapter.getTarget(url, target));
                    }
                }
            }

            {
                String title = mCursor.getString(mCursor.getColumnIndexOrThrow("productTitle"));
                ((CartCardViewHolder) holder).mTitleView.setText(title);
            }

            {
                String price = mCursor.getString(mCursor.getColumnIndexOrThrow("price"));
                int quantity = mCursor.getInt(mCursor.getColumnIndexOrThrow("quantity"));
                ((CartCardViewHolder) holder).mPriceQtyView.setText("$" + price + " \u00D7 " + String.valueOf(quantity));
            }

            {
                View currentCard = ((CartCardViewHolder) holder).mCardView;
                // The product id goes in the view tag so the listener posts the id of the row last
                // bound to this card, not wherever the cursor points when the click happens.
                currentCard.setTag(mCursor.getLong(mCursor.getColumnIndexOrThrow("productId")));
                currentCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long productId = (Long) v.getTag();
                        EventBus.getDefault().post(new EventProductClicked(productId));
                    }
                });
            }

            {
                AppCompatImageButton target = ((CartCardViewHolder) holder).mButtonMinus;
                target.setTag(variant);
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductVariant variant = (ProductVariant) v.getTag();
                        // Posts a change of -1 for the variant in the tag, with the flag false
                        // passed straight into the event.
                        EventBus.getDefault().post(new EventAddVariantToCart(variant, -1, false));
                    }
                });
            }

            {
                AppCompatImageButton target = ((CartCardViewHolder) holder).mButtonPlus;
                target.setTag(variant);
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductVariant variant = (ProductVariant) v.getTag();
                        // Same as the minus button but with a change of +1.
                        EventBus.getDefault().post(new EventAddVariantToCart(variant, 1, false));
                    }
                });
            }

        }
    }

    /**
     * Holds the six views of one cart card, looked up once when the layout is inflated so each
     * bind does no view searches.
     */
    public static final class CartCardViewHolder extends RecyclerView.ViewHolder {
        final View mCardView;
        final TextView mTitleView;
        final TextView mPriceQtyView;
        final ImageView mThumbnailView;
        final AppCompatImageButton mButtonMinus;
        final AppCompatImageButton mButtonPlus;

        public CartCardViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_v);
            mTitleView = (TextView) v.findViewById(R.id.card_v_title);
            mPriceQtyView = (TextView) v.findViewById(R.id.price_qty);
            mThumbnailView = (ImageView) v.findViewById(R.id.image);
            mButtonMinus = (AppCompatImageButton) v.findViewById(R.id.button_minus);
            mButtonPlus = (AppCompatImageButton) v.findViewById(R.id.button_plus);
        }
    }

}
