/*
 * Shows orders as cards with an ETA date, shipping city, state and zip, item count and a USD
 * total, all read from the inherited cursor under a lock on it. Tapping or long-pressing a card
 * opens a popup menu anchored on it, with three actions keyed by the order id stored in the card
 * tag. Delete removes the order and its cart line items on a background thread, has the owning
 * fragment restart its loader, and posts a confirmation notice. Details and tracking store a page
 * index and the order id in the default preferences, then post an EventShowFragment. mPopupMenu
 * lets only one popup be open at a time.
 */
package com.taldatra.app.fragments.resupply.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.BaseRecyclerCursorAdapter;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.shopify.buy.utils.CurrencyFormatter;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public final class OrdersAdapter extends BaseRecyclerCursorAdapter {

    /**
     * Holds the popup while it is open and is reset to null on dismiss. Both the click and the
     * long-click handlers check it, so touching a card while a popup is showing opens nothing new.
     */
    PopupMenu mPopupMenu = null;

    public OrdersAdapter(Activity activityContext, SimpleRecyclerViewFragment<Cursor> simpleRecyclerViewFragment) {
        super(activityContext, simpleRecyclerViewFragment);

        // Sets the inherited activity field to the activity also passed to the base constructor;
        // the popup uses it as its context.
        mActivityContext = activityContext;
    }

    /**
     * Counts cursor rows directly, and reports 0 when the cursor is missing or closed, so the list
     * shows empty instead of reading from a closed cursor.
     */
    @Override
    public int getItemCount() {
        if (mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // The orderId column is the item id, read here as an int; -1 is returned for no open
        // cursor or a position out of range.
        if (mCursor == null || mCursor.isClosed() || i < 0 || i >= getItemCount()) {
            return -1;
        }

        synchronized (mCursor) {
            mCursor.moveToPosition(i);
            return mCursor.getInt(mCursor.getColumnIndexOrThrow("orderId"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The cast requires the root of the order card layout to be a CardView.
        CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_card, parent, false);
        return new OrderCardViewHolder(card);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds nothing when there is no open cursor or the position is stale, matching the
        // getItemId guard.
        if (mCursor == null || mCursor.isClosed() || position < 0 || position >= getItemCount()) {
            return;
        }

        synchronized (mCursor) {
            mCursor.moveToPosition(position);

            {
                // eta is read as epoch milliseconds and formatted in the default locale as
                // abbreviated month, day and four-digit year; a new formatter is built on every
                // bind.
                final long eta = mCursor.getLong(mCursor.getColumnIndexOrThrow("eta"));
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                ((OrderCardViewHolder) holder).mEtaView.setText(sdf.format(new Date(eta)));
            }

            {
                String city = mCursor.getString(mCursor.getColumnIndexOrThrow("shippingCity"));
                // A missing city shows as empty text rather than as the word null.
                if (city == null) {
                    city = "";
                }
                ((OrderCardViewHolder) holder).mShippingAddressView1.setText(city);
            }

            {
                String state_p = mCursor.getString(mCursor.getColumnIndexOrThrow("shippingState"));
                final String zip = mCursor.getString(mCursor.getColumnIndexOrThrow("shippingZip"));
                // State and zip share one line, joined by a space, so state "S" with zip "Z" gives
                // "S Z". With no state the line is empty even if a zip exists. A state with a null
                // zip becomes "S null" through string concatenation.
                if (state_p != null) {
                    state_p += " " + zip;
                } else {
                    state_p = "";
                }
                ((OrderCardViewHolder) holder).mShippingAddressView2.setText(state_p);
            }

            {
                final int totalQty = mCursor.getInt(mCursor.getColumnIndexOrThrow("totalQty"));
                ((OrderCardViewHolder) holder).mTotalPriceView1.setText(String.valueOf(totalQty) + " item" + (totalQty == 1 ? "" : "s"));
            }

            {
                final double totalPrice = mCursor.getDouble(mCursor.getColumnIndexOrThrow("totalPrice"));
                // The total is always formatted as US dollars; grouping and symbol placement come
                // from the device's default locale.
                NumberFormat currencyFormat = CurrencyFormatter.getFormatter(Locale.getDefault(), "USD");
                ((OrderCardViewHolder) holder).mTotalPriceView2.setText(currencyFormat.format(totalPrice));
            }

            {
                View currentCard = ((OrderCardViewHolder) holder).mCardView;
                // The order id goes in the tag so every menu action works on the order last bound
                // to this card, even after the cursor has moved.
                currentCard.setTag(mCursor.getLong(mCursor.getColumnIndexOrThrow("orderId")));
                currentCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final long orderId = (Long) v.getTag();
                        // A popup is opened only when none is showing; the clicked card is its
                        // anchor, and the activity rather than the view supplies the context.
                        if (mPopupMenu == null) {
                            mPopupMenu = new PopupMenu(mActivityContext, v);
                            mPopupMenu.inflate(R.menu.orders_popup_menu);
                            Utils.setPopupIconsEnabled(mPopupMenu);
                            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    final OrdersAdapter adapter = OrdersAdapter.this;
                                    switch (item.getItemId()) {
                                        case R.id.popup_orders_delete_order: {
                                            // Database work runs on a new thread, off the UI
                                            // thread. Each statement reaches the provider's own
                                            // open helper through its local instance to get the
                                            // writable database, and binds the order id as its
                                            // single parameter.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The order row is deleted first, then its line
                                                        // items. The steps run in sequence, and the first
                                                        // exception ends the thread, so the later deletes,
                                                        // the loader restart and the notice are then
                                                        // skipped.
                                                        final String DELETE = "DELETE FROM unsubmittedOrders WHERE orderId=?";
                                                        final SQLiteStatement deleteStatement = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase().compileStatement(DELETE);

                                                        deleteStatement.bindLong(1, orderId);
                                                        deleteStatement.executeUpdateDelete();

                                                        final String DELETE2 = "DELETE FROM cartLineItems WHERE orderId=?";
                                                        final SQLiteStatement deleteStatement2 = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase().compileStatement(DELETE2);

                                                        deleteStatement2.bindLong(1, orderId);
                                                        deleteStatement2.executeUpdateDelete();

                                                        // The loader is restarted only after both deletes
                                                        // have run, so a reload never sees the order without
                                                        // its line items or the reverse.
                                                        adapter.mSimpleRecyclerViewFragment.restartLoader();

                                                        EventBus.getDefault().post(new EventCrouton("Order deleted", Style.CONFIRM));
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }).start();
                                            break;
                                        }
                                        case R.id.popup_orders_details: {
                                            // apply() updates the in-memory preferences at once,
                                            // and the event is posted only afterwards, so whatever
                                            // handles it can already read page 0 and this order
                                            // id.
                                            SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0).putLong("RESUPPLY_ORDER_ID", orderId).apply();
                                            EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 19, Optional.absent(), Optional.absent(), Optional.absent()));
                                            break;
                                        }
                                        case R.id.popup_orders_track_order: {
                                            // Same as details, but stores page 5 before posting
                                            // the same event.
                                            SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 5).putLong("RESUPPLY_ORDER_ID", orderId).apply();
                                            EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 19, Optional.absent(), Optional.absent(), Optional.absent()));
                                            break;
                                        }
                                    }
                                    // Returns true for every item, so the click counts as handled
                                    // even for ids not covered by the switch.
                                    return true;
                                }
                            });
                            mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu menu) {
                                    // The field is cleared on every dismiss, including after an
                                    // item is chosen, so the next tap can open a new popup.
                                    mPopupMenu = null;
                                }
                            });
                            mPopupMenu.show();
                        }
                    }
                });
                // A long press opens the same menu with the same actions as a tap. The two
                // handlers are separate copies, so a change to one must be repeated in the other.
                currentCard.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final long orderId = (Long) v.getTag();
                        if (mPopupMenu == null) {
                            mPopupMenu = new PopupMenu(mActivityContext, v);
                            mPopupMenu.inflate(R.menu.orders_popup_menu);
                            Utils.setPopupIconsEnabled(mPopupMenu);
                            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    final OrdersAdapter adapter = OrdersAdapter.this;
                                    switch (item.getItemId()) {
                                        case R.id.popup_orders_delete_order: {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        final String DELETE = "DELETE FROM unsubmittedOrders WHERE orderId=?";
                                                        final SQLiteStatement deleteStatement = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase().compileStatement(DELETE);

                                                        deleteStatement.bindLong(1, orderId);
                                                        deleteStatement.executeUpdateDelete();

                                                        final String DELETE2 = "DELETE FROM cartLineItems WHERE orderId=?";
                                                        final SQLiteStatement deleteStatement2 = ((MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase().compileStatement(DELETE2);

                                                        deleteStatement2.bindLong(1, orderId);
                                                        deleteStatement2.executeUpdateDelete();

                                                        adapter.mSimpleRecyclerViewFragment.restartLoader();

                                                        EventBus.getDefault().post(new EventCrouton("Order deleted", Style.CONFIRM));
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }).start();
                                            break;
                                        }
                                        case R.id.popup_orders_details: {
                                            SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0).putLong("RESUPPLY_ORDER_ID", orderId).apply();
                                            EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 19, Optional.absent(), Optional.absent(), Optional.absent()));
                                            break;
                                        }
                                        case R.id.popup_orders_track_order: {
                                            SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 5).putLong("RESUPPLY_ORDER_ID", orderId).apply();
                                            EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 19, Optional.absent(), Optional.absent(), Optional.absent()));
                                            break;
                                        }
                                    }
                                    return true;
                                }
                            });
                            mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu menu) {
                                    mPopupMenu = null;
                                }
                            });
                            mPopupMenu.show();
                        }
                        // Returning true consumes the long press, so the card does not also
                        // receive a click from it.
                        return true;
                    }
                });
            }

        }
    }

    /**
     * Holds the card and the five text views of one order card, looked up once per inflated
     * layout; the view ids show which field each one displays.
     */
    public static final class OrderCardViewHolder extends RecyclerView.ViewHolder {
        final CardView mCardView;
        final TextView mEtaView;
        final TextView mShippingAddressView1;
        final TextView mShippingAddressView2;
        final TextView mTotalPriceView1;
        final TextView mTotalPriceView2;

        public OrderCardViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.card_v);
            mEtaView = (TextView) v.findViewById(R.id.eta);
            mShippingAddressView1 = (TextView) v.findViewById(R.id.shipping_city);
            mShippingAddressView2 = (TextView) v.findViewById(R.id.shipping_state);
            mTotalPriceView1 = (TextView) v.findViewById(R.id.total_qty);
            mTotalPriceView2 = (TextView) v.findViewById(R.id.total_price);
        }
    }

}
