/*
 * Supplies map layer grid cells from three parallel arrays indexed by position: layer ids, icon
 * resource ids and labels. getView inflates a cell or reuses convertView and sets the label. It
 * then scans SP.getDef().getMapLayerList() for a visible layer with this cell's id. On a match the
 * icon gets a translucent tick overlaid on it; otherwise the plain icon is shown. The id array
 * sets the count, so the icon and label arrays must be at least as long.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import com.taldatra.app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.util.SP;

/**
 * Populates map layer menu grid elements defined in an array list.
 *
 */
public final class MapLayerGoogleAdapter extends BaseAdapter {

	private Context mContext;
	private Integer[] mMapLayerArrayGoogle;
	private Integer[] mMapLayerIconsGoogle;
	private String[] mMapLayerLabelGoogle;

	public MapLayerGoogleAdapter(Context aContext, 
			Integer[] aMapLayerArrayGoogle,
			Integer[] aMapLayerIconsGoogle, 
			String[] aMapLayerLabelGoogle) {
		
		mContext = aContext;
		mMapLayerArrayGoogle = aMapLayerArrayGoogle;
		mMapLayerIconsGoogle = aMapLayerIconsGoogle;
		mMapLayerLabelGoogle = aMapLayerLabelGoogle;
	}

	@Override
	public int getCount() {
		return mMapLayerArrayGoogle.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; getView reads the arrays directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutView = convertView;
		ImageView imageView;
		TextView textView;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			layoutView = inflater.inflate(R.layout.map_layer_grid_item,
					parent, false);
			imageView = (ImageView) layoutView.findViewById(R.id.image);
			textView = (TextView) layoutView.findViewById(R.id.text);
		} else {
			imageView = (ImageView) convertView.findViewById(R.id.image);
			textView = (TextView) convertView.findViewById(R.id.text);
		}

		textView.setText(mMapLayerLabelGoogle[position]);
		
		boolean tick = false;
		// The scan stops at the first layer that has this cell's id and is visible.
		for(MapLayer ml : SP.getDef().getMapLayerList()){
			if(ml.getId() == mMapLayerArrayGoogle[position] && ml.isVisible()){
				tick = true;
				break;
			}
		}
		
		if(tick){
			
			Drawable[] layers = new Drawable[2];
			layers[0] = mContext.getResources().getDrawable(mMapLayerIconsGoogle[position]);
			layers[1] = mContext.getResources().getDrawable(R.drawable.ic_layer_selected_tick);
			
			// This cast only works if the tick resource decodes to a BitmapDrawable. The tick is
			// rescaled to the icon's intrinsic size so both layers cover the same area.
			Bitmap tickBitmap =((BitmapDrawable)layers[1]).getBitmap();
			BitmapDrawable tickBitmapDrawable = new BitmapDrawable(mContext.getResources(), 
					Bitmap.createScaledBitmap(tickBitmap, 
							layers[0].getIntrinsicWidth(), 
							layers[0].getIntrinsicHeight(), 
							true));
			
			// Alpha runs from 0 to 255, so 170 leaves the tick about two thirds opaque, with the
			// icon showing through.
			tickBitmapDrawable.setAlpha(170);
			layers[1] = tickBitmapDrawable;
			
	        Drawable mapLayerIconDrawable = new LayerDrawable(layers);

	        imageView.setImageDrawable(mapLayerIconDrawable);
		}else{
			imageView.setImageDrawable(mContext.getResources().getDrawable(
					mMapLayerIconsGoogle[position]));
		}
		

		return layoutView;
	}

}
