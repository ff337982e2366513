/*
 * Supplies grid cells for offline map layers, held in a list kept in ascending mId order. The
 * constructor sorts the caller's list in place. setData builds a new list from only the
 * OfflineMapLayer entries of a mixed list, sorts it and notifies the grid. getView labels each
 * cell with mTitle and shows a light gray placeholder when the layer has no icon bytes; otherwise
 * it decodes mIcon. Visible layers get a tick layered over either image. The first time a cell
 * view shows an icon it fades in from the placeholder, and a view tag stops reused views from
 * fading again.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import com.taldatra.app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Populates map layer menu grid elements defined in an array list.
 *
 */
public final class MapLayerOfflineAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, so the constructor's sort reorders the list the caller passed
     * in; setData replaces it with a fresh list instead.
     */
    private List<OfflineMapLayer> mOfflineMapLayerList;

    private void sort() {
        Collections.sort(mOfflineMapLayerList, new Comparator<OfflineMapLayer>() {
            @Override
            public int compare(OfflineMapLayer aO1, OfflineMapLayer aO2) {
                // Three-way comparison by mId without subtraction. For ids 7 and 3 it returns 1,
                // so 3 comes first. Equal ids keep their relative order because Collections.sort
                // is stable.
                return aO1.mId < aO2.mId ? -1 : aO1.mId > aO2.mId ? 1 : 0;

            }
        });
        new StringBuilder("sorted=").append(mOfflineMapLayerList);
    }

    public MapLayerOfflineAdapter(Context aContext, List<OfflineMapLayer> aOfflineMapLayerList) {
        mContext = aContext;
        mOfflineMapLayerList = aOfflineMapLayerList;
        sort();
    }

    public void setData(List<MapLayer> aList){
        // Entries of other MapLayer types are dropped, so an input with none of them gives an
        // empty grid.
        mOfflineMapLayerList = new ArrayList<OfflineMapLayer>();
        for(MapLayer ml : aList){
            if(ml instanceof OfflineMapLayer) {
                mOfflineMapLayerList.add((OfflineMapLayer)ml);
            }
        }
        sort();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOfflineMapLayerList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Unlike getItem, this returns the layer. It throws for a position outside the list.
     */
    public OfflineMapLayer getOfflineMapLayer(int aPosition) {
        return mOfflineMapLayerList.get(aPosition);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int aPosition, View convertView, ViewGroup parent) {
        View layoutView = convertView;
        ImageView imageView;
        TextView textView;

        final OfflineMapLayer oml = getOfflineMapLayer(aPosition);

        LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            layoutView = inflater.inflate(R.layout.map_layer_grid_item,
                    parent, false);
            imageView = (ImageView) layoutView.findViewById(R.id.image);
            textView = (TextView) layoutView.findViewById(R.id.text);
        } else {
            imageView = (ImageView) convertView.findViewById(R.id.image);
            textView = (TextView) convertView.findViewById(R.id.text);
        }

        textView.setText(oml.mTitle);

        // The placeholder is built in every case because it is the cell image when there is no
        // icon and also the starting frame of the fade.
        boolean tick = oml.mVisible;

        // no bitmap select tick or not
        Drawable prevDrawable = null;
        if (tick) {
            Drawable[] layers = new Drawable[2];
            layers[0] = new ColorDrawable(Color.LTGRAY);
            layers[1] = mContext.getResources().getDrawable(R.drawable.ic_layer_selected_tick);
            prevDrawable = new LayerDrawable(layers);
        } else {
            prevDrawable = new ColorDrawable(Color.LTGRAY);
        }

        // no bitmap to decode, show the placeholder
        if (mOfflineMapLayerList.get(aPosition).mIcon == null) {
            imageView.setImageDrawable(prevDrawable);
        } else if (mOfflineMapLayerList.get(aPosition).mIcon != null) {

// Decide if there is a tick visible or not and blend that shiz

            Drawable mapLayerIcon = null;

            if (tick) {
                Drawable[] layers = new Drawable[2];
                byte[] b = mOfflineMapLayerList.get(aPosition).mIcon;
                // The decoded bitmap's size sets the icon's intrinsic size, and the tick is scaled
                // to match it.
                layers[0] = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
                layers[1] = mContext.getResources().getDrawable(R.drawable.ic_layer_selected_tick);

                Bitmap tickBitmap =((BitmapDrawable)layers[1]).getBitmap();
                BitmapDrawable tickBitmapDrawable = new BitmapDrawable(mContext.getResources(),
                        Bitmap.createScaledBitmap(tickBitmap,
                                layers[0].getIntrinsicWidth(),
                                layers[0].getIntrinsicHeight(),
                                true));

                tickBitmapDrawable.setAlpha(170);
                layers[1] = tickBitmapDrawable;

                mapLayerIcon = new LayerDrawable(layers);
            } else{

                byte[] b = mOfflineMapLayerList.get(aPosition).mIcon;
                mapLayerIcon =
                        new BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.length));
            }

            // get previous bitmap and fade-in the new bitmap
            if(layoutView.getTag(R.id.tag_map_layer_transition_done) == null) {
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{prevDrawable, mapLayerIcon});
                imageView.setImageDrawable(transition);
                // Cross-fades from the placeholder to the icon over 200 milliseconds.
                transition.startTransition(200);
                layoutView.setTag(R.id.tag_map_layer_transition_done, (Integer)1);
            } else {
                imageView.setImageDrawable(mapLayerIcon);
            }

        }

        return layoutView;
    }

}
