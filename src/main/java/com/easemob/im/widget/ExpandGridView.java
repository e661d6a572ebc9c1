package com.easemob.im.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lannovik.school.view.NoScrollGridView;

/** A GridView as tall as all its rows (the emoji pages): the same view as NoScrollGridView. */
public class ExpandGridView extends NoScrollGridView {

	/**
	 * Only the XML-inflation constructor exists. The measuring comes from NoScrollGridView.
	 */
	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
