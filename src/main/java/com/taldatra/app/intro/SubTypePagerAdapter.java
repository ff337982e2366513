/*
 * Pages through the selectors tagged as subtypes, one card each, with a single fallback card when
 * there are none. The constructor keeps the caller's list and registers with EventBus; init
 * rebuilds a map from page position to list index, and each inventory event runs it again and
 * refreshes the pager. Cards show the subtype's short name, an image from its first image resource
 * on local storage or a plain placeholder colour, and a click posts the selector's preview blurb
 * as a crouton event. The fallback card offers a sync refresh and switches to an offline layout
 * when sync was interrupted by network state.
 */
package com.taldatra.app.intro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventInventoryReceived;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.Tag;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubTypePagerAdapter extends PagerAdapter {

    static final class ItemType {

        static final int EMPTY = 1;
        static final int SUBTYPE = 2;
        protected ItemType() {
            // ItemType cannot be instantiated
        }

    }

    List<Selector> mSelectorList = new ArrayList<Selector>();
    /**
     * Maps page position to index in mSelectorList; only subtype selectors get an entry.
     */
    List<Integer> mPosToSelectorListIdxMap = new ArrayList<Integer>();
    public SubTypePagerAdapter(List<Selector> selectorList) {
        // Registering a sticky subscriber delivers an already posted inventory event at once, so
        // init and notifyDataSetChanged can run from inside this constructor.
        EventBus.getDefault().register(this);
        mSelectorList = selectorList;
        init();
    }

    /**
     * Rebuilds from the same list object, so selectors the caller added to it since construction
     * show up now.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventInventoryReceived ev) {
        init();
        notifyDataSetChanged();
    }

    final void init() {
        mPosToSelectorListIdxMap.clear();
        if(mSelectorList != null && mSelectorList.size() > 0) {
            // For example, selectors tagged type=trail, type=subtype and type=subtype give the map
            // [1, 2]: two pages, with page 1 showing the third selector. The break keeps a
            // selector with duplicate subtype tags to one page.
            for(int i = 0; i < mSelectorList.size(); i++) {
                Selector s = mSelectorList.get(i);
                if(s.isSetTags()) {
                    for(Tag t: s.tags) {
                        if(t.k.equals("type") && t.v.equals("subtype")) {
                            mPosToSelectorListIdxMap.add(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
        // is needed when the count moves between the single empty card and real cards.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Never zero: an empty map still yields the one fallback page.
        return mPosToSelectorListIdxMap.size() == 0 ? 1 : mPosToSelectorListIdxMap.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    /**
     * The type depends only on whether any subtype exists, not on the position.
     */
    int getItemType() {
        return mPosToSelectorListIdxMap.size() == 0 ? ItemType.EMPTY : ItemType.SUBTYPE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        int viewTypeValue = getItemType();
        View view = null;


        if(viewTypeValue == ItemType.EMPTY) {
            view = layoutInflater.inflate(SP.getDef().getBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", false) ? R.layout.subtype_card_offline : R.layout.subtype_card_empty, container, false);

            // Null-checked because the chosen layout may have no refresh button.
            Button refreshButton = (Button) view.findViewById(R.id.sync_refresh_button);
            if(refreshButton != null) {
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SyncUtils.TriggerRefresh();
                    }
                });
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // The position indexes the map, and the map gives the index into the full selector
            // list.
            final Selector selector = mSelectorList.get(mPosToSelectorListIdxMap.get(position));
            view = layoutInflater.inflate(R.layout.subtype_card, null,false);
            ((TextView)view.findViewById(R.id.trail_subtype_name)).setText(selector.shortname);

            boolean set = false;
            ImageView mapItemView = ((ImageView)view.findViewById(R.id.trail_image));
            if(selector.isSetResources()) {
                for (Resource r : selector.resources) {
                    if(Utils.isImageMime(r.mime)) {
                        // Create the chosen path for the bitmap to be put
                        String externalMountPath = Mounts.getRoot();
                        File resourcesPath = new File(externalMountPath, "/resources/");
                        Uri mapFileUri = Uri.fromFile(new File(resourcesPath, r.id + "." + r.data_version + ".hb"));
                        Glide.with(container.getContext()).load(mapFileUri).placeholder(R.color.trail_picker_image_loading).into(mapItemView);
                        set = true;
                        // Only the first image resource is used.
                        break;
                    }
                }
            }

            if(!set) {
                ColorDrawable colorDrawable = new ColorDrawable();
                colorDrawable.setColor(MyApplication.getInstance().getResources().getColor(R.color.trail_picker_image_placeholder));
                mapItemView.setImageDrawable(colorDrawable);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selectors without a previewBlurb tag ignore the click.
                    Optional<String> previewBlurb = TagUtils.getStringByKey(selector.tags, "previewBlurb");
                    if(previewBlurb.isPresent()) {
                        EventBus.getDefault().post(new EventCrouton(previewBlurb.get(), Style.INFO));
                    }
                }
            });
        }

        return view;
    }
}
