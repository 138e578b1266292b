/*
 * Shows MV categories as image-only rows, one per Classification. Each image is loaded
 * asynchronously through Universal Image Loader with Define.options1 and a first-display listener,
 * and rows are recycled through convertView with a ViewHolder.
 */
package com.ixbetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.Classification;
import com.ixbetia.util.AnimateFirstDisplayListener;

import java.util.List;

//mv分类
public class MvClassificationAd extends NormalListAdapter<Classification> {

	public MvClassificationAd(Context context, List<Classification> item) {
		super(context, item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.mv_classification_item , null);
			viewHolder = new ViewHolder();	
			viewHolder.ImgV = (ImageView) convertView.findViewById(R.id.mv_classification_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions past the list bind a new Classification, so the loader receives whatever its
		// getImg returns instead of get throwing.
		Classification mv = new Classification();
		if (position < itemContent.size()) {
			mv = itemContent.get(position);
		}
		ImageLoader.getInstance().displayImage(
				mv.getImg(), viewHolder.ImgV,Define.options1,new AnimateFirstDisplayListener());
		return convertView;
	}
	/**
	 * Holds the row's only child view, saved as the row's tag.
	 */
	private class ViewHolder {
		ImageView ImgV;
	}
}
