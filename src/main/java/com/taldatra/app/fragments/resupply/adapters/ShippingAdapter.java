/*
 * Binds shipping facility rows from a cursor to cards that show the facility name, a distance and
 * a photo, and posts an EventShippingIdClicked with the facility id and address when a card is
 * tapped. The cursor is the inherited mCursor, and bind-time reads happen under a lock on it
 * because each read first moves the shared cursor. The photo is read from a versioned file under
 * the mount root, or a placeholder is shown when the row has no photo. The card stores only its
 * row position, and the click handler reads the id and address from the cursor at tap time.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Events.EventShippingIdClicked;
import com.taldatra.app.util.format.Strings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public final class ShippingAdapter extends BaseRecyclerCursorAdapter {
    public ShippingAdapter(Activity activity, SimpleRecyclerViewFragment<Cursor> fragment) {
        super(activity, fragment);
    }

    @Override
    public final int getItemCount() {
        // A missing or closed cursor counts as an empty list, so the range checks below reject
        // every position.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final long getItemId(final int position) {
        long id = -1;
        // -1 is returned for a missing or closed cursor and for out-of-range positions.
        if (mCursor != null && !mCursor.isClosed() && position >= 0 && position < getItemCount()) {
            synchronized (mCursor) {
                mCursor.moveToPosition(position);
                id = mCursor.getInt(mCursor.getColumnIndexOrThrow("id"));
            }
        }
        return id;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        CardView shippingCard = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipping_card, parent, false);
        return new ShippingCardViewHolder(shippingCard);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (mCursor != null && !mCursor.isClosed() && (position >= 0 && position < getItemCount())) {
            synchronized (mCursor) {
                mCursor.moveToPosition(position);
                final ShippingCardViewHolder viewHolder = (ShippingCardViewHolder) holder;
                final String shippingFacilityName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                viewHolder.mTitleView1.setText(shippingFacilityName);

                // The "mainmileagee5" column is an integer that is scaled by 0.00001 before
                // formatting, so a stored 250000 becomes 2.5.
                final int dist = mCursor.getInt(mCursor.getColumnIndexOrThrow("mainmileagee5"));
                final double km = 0.00001 * dist;
                viewHolder.mTitleView2.setText(Strings.prettyDistance(km));

                final long resourceId = mCursor.getLong(mCursor.getColumnIndexOrThrow("photo_id"));
                final long version = mCursor.getLong(mCursor.getColumnIndexOrThrow("photo_data_version"));
                // A photo_id of 0 means the row has no photo, and the placeholder drawable is
                // loaded instead.
                if (resourceId != 0) {
                    final String root = Mounts.getRoot();
                    final File path = new File(root, "/resources/");
                    // The file name joins the resource id and data version, so id 42 at version 3
                    // reads resources/42.3.hb under the mount root, and a new version gets a new
                    // file name.
                    final File fileUri = new File(path, resourceId + "." + version + ".hb");
                    final ImageView imageView = viewHolder.mThumbnailView;
                    final Picasso picasso = Picasso.with(imageView.getContext());
                    final RequestCreator requestCreator = picasso.load(fileUri).placeholder(R.drawable.request_creator_placeholder);
                    // The target size is 100 by 50 scaled by the screen density, so a density of
                    // 2.0 gives 200 by 100 pixels.
                    final RequestCreator resize = requestCreator.resize((int) (100 * MainActivity.sDensity), (int) (50 * MainActivity.sDensity));
                    final RequestCreator centerCrop = resize.centerCrop();
                    // centerCrop fills the whole target size, and onlyScaleDown keeps a smaller
                    // source image from being enlarged.
                    centerCrop.onlyScaleDown().into(imageView, null);
                } else {
                    final ImageView imageView = viewHolder.mThumbnailView;
                    final Picasso picasso = Picasso.with(imageView.getContext());
                    // The placeholder branch uses the same size and crop as the photo branch, so
                    // cards with and without photos line up.
                    final RequestCreator requestCreator = picasso.load(R.drawable.request_creator_placeholder);
                    final RequestCreator resize = requestCreator.resize((int) (100 * MainActivity.sDensity), (int) (50 * MainActivity.sDensity));
                    final RequestCreator centerCrop = resize.centerCrop();
                    centerCrop.onlyScaleDown().into(imageView, null);
                }

                // The row position is stored instead of the id, so the handler reads the id and
                // address at tap time.
                viewHolder.mCardView.setTag(position);
                viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        final Integer position = (Integer) v.getTag();
                        // The cursor may have been closed or replaced since the bind, so the
                        // stored position is checked again against the current cursor before it is
                        // used.
                        if (position != null && mCursor != null && !mCursor.isClosed() && position >= 0 && position < mCursor.getCount()) {
                            mCursor.moveToPosition(position);
                            long shippingFacilityId = mCursor.getLong(mCursor.getColumnIndexOrThrow("id"));
                            final String shippingFacilityAddress = mCursor.getString(mCursor.getColumnIndexOrThrow("address"));
                            // The id always comes from a real row here, so it is wrapped as
                            // present.
                            final Optional<Long> shippingFacilityIdOptional = Optional.of(shippingFacilityId);
                            EventBus.getDefault().post(new EventShippingIdClicked(shippingFacilityIdOptional, shippingFacilityAddress));
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the card, name, distance and thumbnail views of one shipping card.
     */
    public static final class ShippingCardViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final TextView mTitleView1;
        final TextView mTitleView2;
        final ImageView mThumbnailView;

        public ShippingCardViewHolder(final View listItem) {
            super(listItem);
            mCardView = (CardView) listItem.findViewById(R.id.cardview);
            mTitleView1 = (TextView) listItem.findViewById(R.id.shipping_facility_name);
            mTitleView2 = (TextView) listItem.findViewById(R.id.shipping_facility_distance);
            mThumbnailView = (ImageView) listItem.findViewById(R.id.high_alert_thumbnail);
        }
    }
}
