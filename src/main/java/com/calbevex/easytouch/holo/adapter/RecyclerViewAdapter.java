/*
 * Binds a list of theme package names to RecyclerView rows that show a theme image, a label, a
 * selection marker and, in edit mode, a close icon. The app's own package stands for the built-in
 * theme and is drawn from resources. Other packages get their name and bitmap from ThemeManager.
 * Clicks, long clicks and close clicks go to listener objects that receive this adapter, the
 * package name and the position.
 */
package com.calbevex.easytouch.holo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.k;
import com.adjust.sdk.n;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.util.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private LayoutInflater inflater;
	private boolean editMode = false;
	/**
	 * Package names in display order, where a row position is an index into this list.
	 */
	ArrayList<String> themePackages;
	Context context;
	/**
	 * The row whose selection marker is shown, compared against each bound position.
	 */
	int selectedPosition;

	/**
	 * Calls notifyDataSetChanged so every visible row is rebound and rechecks its close icon;
	 * events are sent only on entering edit mode, not on leaving it.
	 */
	public final void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		if (editMode) {
			// report entering edit mode to the analytics services
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("type", "edit");
			MobclickAgent.onEvent(context, "mytheme", hashMap);
			com.c.a.a_2.a(context, "mytheme", "edit");
			n event = new n("mm58ry");
			event.a("type", "edit");
			k.a().a(event);
		}
		notifyDataSetChanged();
	}

	public final boolean isEditMode()
	{
		return editMode;
	}

	@Override
	public int getItemCount()
	{
		return themePackages.size();
	}

	@Override public void onBindViewHolder(ViewHolder holder, final int position)
	{
		String pkgName = themePackages.get(position);
		// A row whose package equals the app's own package gets the launcher icon and the
		// default_theme string instead of a ThemeManager lookup.
		if (pkgName.equals(context.getPackageName())) {
			String defaultTheadName = context.getResources().getString(R.string.default_theme);
			((ItemViewHolder) holder).backgroundImage.setImageResource(R.drawable.ic_launcher);
			((ItemViewHolder) holder).labelText.setText(defaultTheadName);
		} else {
			ThemeManager.getInstance();
			String themeName =
					ThemeManager.getThemeName(pkgName).toString();
			Bitmap bitmap =
					ThemeManager.getInstance().getThemeBitmap(pkgName);
			((ItemViewHolder) holder).backgroundImage.setImageBitmap(bitmap);
			((ItemViewHolder) holder).labelText.setText(themeName);
		}
		holder.itemView.setTag(position);
		holder.itemView.setClickable(true);
		// Visibility is set in every branch because holders are recycled, and a view last bound in
		// edit mode would otherwise keep its close icon. For example, with three themes in edit
		// mode, row 0 hides the icon while rows 1 and 2 show it.
		if (editMode) {
			// the first item is the default theme and cannot be removed
			if (position != 0) {
				((ItemViewHolder) holder).closeImage
						.setVisibility(View.VISIBLE);
			} else {
				((ItemViewHolder) holder).closeImage
						.setVisibility(View.GONE);
			}
			((ItemViewHolder) holder).closeImage
					.setOnClickListener(new DeleteThemeListener(this,
							pkgName, position));
		} else {
			((ItemViewHolder) holder).closeImage
					.setVisibility(View.GONE);
		}
		// The else branch clears the marker on recycled views, so only the row at selectedPosition
		// shows it.
		if (selectedPosition == position) {
			(((ItemViewHolder) holder).selectedImage)
					.setImageResource(R.drawable.my_theme_selected);
			(((ItemViewHolder) holder).selectedImage)
					.setVisibility(View.VISIBLE);
		} else {
			(((ItemViewHolder) holder).selectedImage)
					.setVisibility(View.GONE);
		}
		(((ItemViewHolder) holder).themeLayout).setClickable(true);
		(((ItemViewHolder) holder).themeLayout)
				.setOnClickListener(new ThemeClickListener(this, pkgName,
						position));
		(((ItemViewHolder) holder).themeLayout)
				.setOnLongClickListener(new ThemeLongClickListener(this));
	}

	/**
	 * Passing false leaves attaching the view to RecyclerView; the view type is ignored, so every
	 * row uses one layout.
	 */
	@Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		inflater = LayoutInflater.from(viewGroup.getContext());
		View itemView =
				inflater.inflate(R.layout.recycler_item_layout, viewGroup,
						false);
		return new ItemViewHolder(itemView);
	}

	/**
	 * Looks up each row's subviews once per inflated view, so binding does not repeat
	 * findViewById.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder
	{

		RelativeLayout themeLayout;
		ImageView backgroundImage;
		TextView labelText;
		ImageView selectedImage;
		ImageView closeImage;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
			themeLayout = (RelativeLayout)itemView.findViewById(R.id.theme_0);
			backgroundImage =
					(ImageView) itemView.findViewById(R.id.item_theme_bg_0);
			labelText =
					(TextView) itemView.findViewById(R.id.item_theme_label_0);
			selectedImage = (ImageView)itemView.findViewById(R.id.item_theme_imagetag_0);
			closeImage =
					(ImageView) itemView.findViewById(R.id.ic_item_close_0);
		}
	}
}
