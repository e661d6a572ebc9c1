/*
 * Fills an emoji grid. Each item is a drawable name, looked up by name when the row is drawn and
 * set on the row's image, so the list decides which pictures show and in what order.
 */
package com.easemob.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lannovik.school.R;

import java.util.List;

/**
 * 表情网格的适配器：每项是表情图片的名字（ee_1..ee_35、delete_expression），显示同名的 drawable
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		// Yields 0 when no drawable has that name.
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
