/*
 * Clickable text span that forwards a tap to the nearest ancestor view with a click listener and
 * draws in the link colour of the paint, without underline.
 */
package com.lannovik.school.activity.quan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewParent;

/**
 * 评论中 "回复 @名字：" 的名字部分：以链接色显示、不加下划线；点击时与点击整条评论相同
 */
public class QuanAtClickSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {
		// 交给设置了点击事件的上层视图（整条评论）
		ViewParent parent = widget.getParent();
		// Stops at the first ancestor with a listener; if none is found up to the root, the tap is
		// dropped.
		while (parent instanceof View) {
			View view = (View) parent;
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
			parent = view.getParent();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
