/*
 * Feeds a ViewPager with one card per trail selector that passes a type/subtype tag filter, or
 * with a single placeholder card when none pass. The constructor and each sticky inventory event
 * rebuild a position-to-index map over the held selector list. Because every item reports
 * POSITION_NONE, notifyDataSetChanged makes the pager rebuild all cards, which re-reads purchase
 * state from the IabHandler. Trail cards show the selector's long name, an optional preview blurb,
 * the first image resource loaded through Glide and a free, purchased or not-purchased badge, and
 * their clicks go to the IabHandler.
 */
package com.taldatra.app.intro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Events.EventInventoryReceived;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrailsPagerAdapter extends PagerAdapter {
    /**
     * Page kinds, decided for the whole adapter rather than per position: EMPTY when no selector
     * passed the filter, TRAIL otherwise.
     */
    private static final class ItemType {
        public static final int EMPTY = 1;
        public static final int TRAIL  = 2;

        protected ItemType() {}
    }

    List<Selector> mSelectorList = new ArrayList<Selector>();
    /**
     * Maps each pager position to an index in mSelectorList, in list order. Example: with
     * selectors A and C matching and B not, the map is [0, 2], so page 1 shows C.
     */
    List<Integer> mPosToSelectorListIdxMap = new ArrayList<Integer>();

    /**
     * Subtype tag value a selector must carry to be shown; nothing in this class changes it after
     * construction.
     */
    String mSubType = "";
    IabHandler mIabHandler = null;

    public TrailsPagerAdapter(List<Selector> selectorsList,IabHandler iabHandler) {
        // Registering first means a sticky inventory event that was already posted can reach
        // onEvent while mSelectorList is still the empty default; the init call below then
        // rebuilds the map from the supplied list.
        EventBus.getDefault().register(this);
        // The caller's list is kept by reference, so later changes to it only show up after init
        // runs again.
        mSelectorList = selectorsList;
        mIabHandler = iabHandler;
        init();
    }

    /**
     * Sticky, so an inventory result posted before this adapter existed is still delivered, and
     * delivered on the main thread, where the pager's views are rebuilt.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventInventoryReceived ev) {
        // The map is rebuilt before notifying so getCount matches what instantiateItem will index
        // into.
        init();
        notifyDataSetChanged();
    }

    final void init() {
        // Clearing first means a null or empty list leaves zero entries, which getCount turns into
        // one placeholder page.
        mPosToSelectorListIdxMap.clear();
        if (mSelectorList == null || mSelectorList.size() <= 0) {
            return;
        }

        for (int i = 0; i < mSelectorList.size(); ++i) {
            if (doesSelectorSatisfySubtype(mSelectorList.get(i), mSubType)) {
                mPosToSelectorListIdxMap.add(i);
            }
        }
    }

    /**
     * True only when one tag is type=trail and another tag is subtype equal to the given value; a
     * null selector or one without tags yields false. Example: tags {type: trail, subtype: x} with
     * subtype "x" give true, while {type: trail} alone gives false.
     */
    static boolean doesSelectorSatisfySubtype(Selector s, String subtype) {
        if (s != null) {
            boolean correctType = false;
            boolean correctSubType = false;
            if (s.isSetTags()) {
                for (Tag tag : s.tags) {
                    if (tag.k.equals("type") && tag.v.equals("trail")) {
                        correctType = true;
                    } else if (tag.k.equals("subtype") && tag.v.equals(subtype)) {
                        correctSubType = true;
                    }
                }
            }
            if (correctType && correctSubType) {
                return true;
            }
        }
        return false;
    }

    /**
     * POSITION_NONE for every item makes the pager destroy and recreate all cards on
     * notifyDataSetChanged, so badges and the switch between placeholder and trail cards are
     * refreshed.
     */
    @Override
    public final int getItemPosition(Object object) { return POSITION_NONE; }

    /**
     * Returns null while only the placeholder page exists; otherwise position must be within the
     * map's range.
     */
    public final Selector getItem(int position) {
        return (getItemType() == ItemType.EMPTY)
                ? null : mSelectorList.get(mPosToSelectorListIdxMap.get(position));
    }

    @Override
    public final int getCount() {
        // Never returns zero: with no matching selectors one page is still reported so the
        // placeholder card can be shown, while three matches give three pages.
        return ( mPosToSelectorListIdxMap.size()==0 ) ? 1 : mPosToSelectorListIdxMap.size();
    }

    private int getItemType() {
        return ( mPosToSelectorListIdxMap.size()==0 ) ? ItemType.EMPTY : ItemType.TRAIL;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (getItemType() == ItemType.EMPTY) {
            // The placeholder layout depends on whether the shared preference flag records a sync
            // stopped because of network state.
            view = inflater.inflate(
                    SP.getDef().getBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", false) ?
                            R.layout.syncer_card_offline : R.layout.syncer_card_empty, container, false);

            Button button = view.findViewById(R.id.data_fetch_button);

            // The lookup can return null, so the refresh listener is attached only when the
            // inflated layout has the fetch button.
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyncUtils.TriggerRefresh();
                    }
                });
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            final Selector selector = mSelectorList.get(mPosToSelectorListIdxMap.get(position));

            // Inflated without a parent; the layout params come from the addView call at the end
            // of this branch.
            view = inflater.inflate(R.layout.intro_scroll_card_trail, null, false);

            TextView textLine1 = view.findViewById(R.id.intro_line1);
            TextView textLine2 = view.findViewById(R.id.intro_line2);

            textLine1.setText(selector.longname);

            Optional<String> trailBlurbOptional = TagUtils.getStringByKey(selector.tags, "previewBlurb");
            if (trailBlurbOptional.isPresent()) {
                textLine2.setText(trailBlurbOptional.get());
            }

            ImageView iv = view.findViewById(R.id.intro_trail_scroll_cardview_image);
            final View shadow = view.findViewById(R.id.intro_shadow);

            // The shadow stays hidden until Glide reports a loaded image, so cards whose image
            // fails or is absent show no shadow.
            shadow.setVisibility(View.GONE);

            boolean imageFound = false;

            // Show the first image resource of the trail, if any
            if (selector.isSetResources()) {
                for (Resource resource : selector.resources) {
                    if (Utils.isImageMime(resource.mime)) {
                        // Resource files sit in the resources folder under the mount root, named
                        // id.data_version.hb; for id 42 and data_version 3 the file is 42.3.hb.
                        File resdir = new File(Mounts.getRoot(), "/resources/");
                        Uri uri = Uri.fromFile(new File(resdir, resource.id + "." + resource.data_version + ".hb"));
                        Glide.with(container.getContext())
                                .load(uri)
                                .placeholder(R.drawable.cloud_placeholder_frame)
                                .listener(new RequestListener() {
                                    @Override
                                    public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide, and
                                        // the shadow stays hidden.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        shadow.setVisibility(View.VISIBLE);
                                        Animation alphaAnimation = AnimationUtils.loadAnimation(shadow.getContext(), R.anim.fade_in);
                                        shadow.startAnimation(alphaAnimation);
                                        // Returning false lets Glide still place the loaded image
                                        // into iv after the fade-in starts.
                                        return false;
                                    }
                                })
                                .into(iv);
                        imageFound = true;
                        // Only the first resource with an image MIME type is used.
                        break;
                    }
                }
            }

            // With no image resource the card gets a flat placeholder colour instead of a Glide
            // load.
            if (!imageFound) {
                ColorDrawable cd = new ColorDrawable();
                cd.setColor(MyApplication.getInstance().getResources().getColor(R.color.CloudPlaceholderColor));
                iv.setImageDrawable(cd);
                shadow.setVisibility(View.GONE);
            }

            ImageView imageView = view.findViewById(R.id.intro_trail_scroll_cardview_premium_image);
            // Free trails skip the purchase lookup; paid trails are checked against the IabHandler
            // each time the card is built.
            final boolean isTrailPaid = IabHandler.isTrailPaid(selector);

            if(!isTrailPaid){
                imageView.setImageResource(R.drawable.purchase_free);
            }
            else {
                final boolean isTrailPurchased = mIabHandler.isTrailPurchased(selector);
                if(isTrailPurchased){
                    imageView.setImageResource(R.drawable.purchase_purchased);
                }
                else {
                    imageView.setImageResource(R.drawable.purchase_notpurchased);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is handed to the IabHandler with this card's selector, captured as
                    // a final local.
                    mIabHandler.handleTrailClick(selector);
                }
            });

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView
        // done there.
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
