/*
 * Caches the child views of one theme-shop list item, looking each up once by id in the
 * constructor so ThemeShowAdapter can rebind them without repeated findViewById calls. The adapter
 * builds it from the inflated activity_item_theme_shop layout, sets the cover height, and then
 * refills these fields for every position it binds.
 */
package com.calbevex.easytouch.holo.adapter350;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevex.easytouch.holo.R;

final class ThemeItemHolder extends RecyclerView.ViewHolder {
	ImageView icon;
	ImageView cover;
	ImageView superscript;
	ImageView priceFlag;
	TextView name;
	TextView unit;
	RelativeLayout downloadLayout;
	TextView price;
	TextView downloadCount;
	public TextView gold;
	public ProgressBar progressBar;
	public TextView buttonText;

	/**
	 * Each cast assumes the layout holds a view of that exact type under that id. A missing id
	 * leaves the field null, and a view of another type throws ClassCastException here.
	 */
	public ThemeItemHolder(View itemView) {
		super(itemView);
		this.name = (TextView) itemView.findViewById(R.id.tv_name);
		this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
		this.cover = (ImageView) itemView.findViewById(R.id.iv_cover);
		this.superscript = (ImageView) itemView
				.findViewById(R.id.iv_superscript);
		this.priceFlag = (ImageView) itemView
				.findViewById(R.id.iv_price_flag);
		this.price = (TextView) itemView.findViewById(R.id.tv_price);
		this.unit = (TextView) itemView.findViewById(R.id.tv_unit);
		this.downloadLayout = (RelativeLayout) itemView
				.findViewById(R.id.theme_download);
		this.gold = (TextView) itemView.findViewById(R.id.txt_gold);
		this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_theme);
		this.buttonText = (TextView) itemView.findViewById(R.id.btn_txt);
		this.downloadCount = (TextView) itemView
				.findViewById(R.id.download_count_text);
	}
}
