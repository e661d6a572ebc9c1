package com.lannovik.school.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lannovik.school.R;

/**
 * A column of letters beside a list. Touching a letter moves the list to the section of that name:
 * the list's adapter is a SectionIndexer whose getSections() are letters such as "A" or "#".
 */
public class Sidebar extends View {

	/**
	 * This order sets both the drawn order, top to bottom, and the touch index, with "#" last.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.sidebar_text_size));
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Equal cells. The baseline is the cell top plus (cell + textSize) / 2: a 40 px cell with
		// 20 px text sits at 30.
		float cell = getHeight() / (float) LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], x, cell * i + (cell + mPaint.getTextSize()) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With a height of 540 each cell is 20 px, so y = 45 gives index 2, "C". Touches above
			// or below are clamped to the first or last letter.
			int index = (int) (event.getY() / (getHeight() / (float) LETTERS.length));
			String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
			moveTo(letter);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel are taken, so the gesture ends here.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Scrolls the list to the first row of the section named letter, if the list has one. */
	private void moveTo(String letter) {
		// setListView must come first, and its adapter must be a SectionIndexer.
		SectionIndexer indexer = (SectionIndexer) mListView.getAdapter();
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// String.valueOf compares any section object by its text. A letter with no section
			// leaves the list where it is.
			if (letter.equals(String.valueOf(sections[i]))) {
				mListView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
