/*
 * Pages the emoji panel, one prebuilt grid view per page, with all behaviour from its parent
 * class.
 */
package com.easemob.im.adapter;

import android.view.View;

import com.lannovik.school.adapter.MyPagerAdapter;

import java.util.List;

/**
 * 表情面板的分页适配器，每页是一个已建好的表情网格
 */
public class ExpressionPagerAdapter extends MyPagerAdapter {

	public ExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}
