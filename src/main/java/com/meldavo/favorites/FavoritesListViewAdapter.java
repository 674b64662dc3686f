/*
 * Supplies the rows of the favorites category list, one per FavoriteEntity, each showing the
 * category's name, its capped count and its type icon. replaceEntityList sorts the supplied list
 * in place by descending count and refreshes the view. getView reads rows in that sorted order and
 * reuses recycled row views where the list offers them.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.R;

import java.util.Collections;
import java.util.List;

public class FavoritesListViewAdapter extends BaseAdapter {

	private Context context;
	private List<FavoriteEntity> entityList;
	private LayoutInflater inflater;

	public FavoritesListViewAdapter(Context context, List<FavoriteEntity> entities) {
		this.context = context;
		// replaceEntityList runs before the inflater is assigned. This works because it only sorts
		// and notifies; getView, which needs the inflater, is not called until later.
		replaceEntityList(entities);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteEntity favoriteEntity = getItem(position);

		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			// The row is inflated with the parent's layout params but not attached, because
			// ListView adds the returned view itself.
			view = inflater.inflate(R.layout.favorite_entity_list_item, parent, false);
		}
		
		// Only the first row gets a 1-pixel top shadow with an 18-pixel top margin; a recycled row
		// gets the layout's flat shadow back.
		if (position == 0) {
			View topShadow = view.findViewById(R.id.favoriteItemCellTopShadow);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 18, 0, 0);
			topShadow.setLayoutParams(params);
		} else {
			view.findViewById(R.id.favoriteItemCellTopShadow).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
		}

		TextView title = (TextView) view.findViewById(R.id.entityTitle);
		title.setText(favoriteEntity.getName());

		TextView count = (TextView) view.findViewById(R.id.favoriteEntityCount);
		count.setText(favoriteEntity.getEntityCountAsString());

		ImageView icon = (ImageView) view.findViewById(R.id.favoriteListIcon);
		icon.setImageResource(favoriteEntity.getIconId());

		return view;
	}

	@Override
	public FavoriteEntity getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	/**
	 * The list object itself is kept and sorted in place, so the caller's list is reordered too.
	 * Later changes to that list show up in the adapter after another notifyDataSetChanged.
	 */
	public void replaceEntityList(List<FavoriteEntity> newEntityList) {
		this.entityList = newEntityList;
 
		Collections.sort(entityList);
		notifyDataSetChanged();
	}

}
