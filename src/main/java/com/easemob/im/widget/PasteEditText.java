package com.easemob.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat and comment input box (et_sendmessage); callers use the EditText API. */
public class PasteEditText extends EditText {

	/**
	 * Only the XML-inflation constructor exists, so building this in code needs an AttributeSet.
	 */
	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
