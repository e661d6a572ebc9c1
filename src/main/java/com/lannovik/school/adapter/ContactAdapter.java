/*
 * Wraps a contact list owned by the caller and keeps two parallel lists, the section letters and
 * the adapter position where each section starts, which update rebuilds after every change. Search
 * works on that same list: the first query change copies it into all, narrow refills it from that
 * copy, and clearing the text drops the copy. Every position is shifted by one for the search row,
 * so sectionStarts holds the list index plus one.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.User;
import com.lannovik.school.view.Sidebar;
import com.easemob.im.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录适配器: row 0 is the search bar, the contacts follow (sorted by header), each row shows the
 * section letter when it starts a section. Searching narrows the given list itself, so the caller's
 * list.get(position-1) stays the contact of the row; the sidebar is hidden while a search runs.
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private LayoutInflater layoutInflater;
	private int res;
	/**
	 * The same object the ArrayAdapter superclass reads, so clearing and refilling it changes what
	 * super.getCount and super.getItem see.
	 */
	private List<User> contacts;
	private Sidebar sidebar;
	// all contacts of the list while a search narrows it, else null
	private List<User> all;
	private String query = "";
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionStarts = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<User> objects, Sidebar sidebar) {
		super(context, resource, objects);
		this.res = resource;
		this.contacts = objects;
		this.sidebar = sidebar;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row for the search bar at position 0.
		return super.getCount() + 1;
	}

	@Override
	public User getItem(int position) {
		// Position 0 has no contact; a contact row maps to list index position-1.
		return position == 0 ? null : super.getItem(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the search bar from being recycled as a contact row, and the
		// reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// The search row cannot be clicked or selected as an item.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// Listeners are attached only when the bar is first inflated; a recycled bar keeps its
			// EditText, its text and its watcher.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.search_bar_with_padding, parent, false);
				final EditText queryView = (EditText) convertView.findViewById(R.id.query);
				final View clear = convertView.findViewById(R.id.search_clear);
				queryView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
						// Every edit goes through search with surrounding spaces trimmed,
						// including the one made by the clear button.
						search(s.toString().trim());
					}
				});
				clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						queryView.getText().clear();
					}
				});
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, parent, false);
		}
		User user = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		int section = getSectionForPosition(position);
		// The letter is shown only on the first row of its section, and never during a search.
		if (TextUtils.isEmpty(query) && getPositionForSection(section) == position) {
			header.setVisibility(View.VISIBLE);
			header.setText(user.getHeader());
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(user.getName());
		if (!TextUtils.isEmpty(user.getAvatarKey())) {
			ImageUtils.loadNetImage("http://files.example/" + user.getAvatarKey(), avatar);
		} else {
			avatar.setImageResource(R.drawable.default_header);
		}
		return convertView;
	}

	/** Keeps in the list only the contacts whose name holds the text; an empty text brings all back. */
	private void search(String text) {
		// Text equal to the current query changes nothing; since query starts empty, an empty text
		// before any search is a no-op.
		if (text.equals(query)) {
			return;
		}
		query = text;
		// The snapshot is taken once per search, so each narrowing starts from the full list and
		// not from the last result.
		if (all == null) {
			all = new ArrayList<User>(contacts);
		}
		narrow();
		// narrow has just restored all contacts for the empty query, so the snapshot is no longer
		// needed.
		if (query.length() == 0) {
			all = null;
		}
		update();
	}

	private void narrow() {
		contacts.clear();
		for (User u : all) {
			// Case-sensitive substring match on the name, as String.contains works; a contact
			// without a name never matches a non-empty query.
			if (query.length() == 0 || (u.getName() != null && u.getName().contains(query))) {
				contacts.add(u);
			}
		}
	}

	/** The caller refilled the list: a running search starts again on the new contacts. */
	@Override
	public void notifyDataSetChanged() {
		if (all != null) {
			// While searching, the list the caller just refilled becomes the new full set and is
			// narrowed with the current query.
			all = new ArrayList<User>(contacts);
			narrow();
		}
		update();
	}

	private void update() {
		sections.clear();
		sectionStarts.clear();
		for (int i = 0; i < contacts.size(); i++) {
			String letter = contacts.get(i).getHeader();
			// A section starts each time the header differs from the previous row, so contacts
			// have to be grouped by header already; a letter that comes back later forms a second
			// section.
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				// Plus one for the search row: headers A, A, B give sections [A, B] and starts [1,
				// 3].
				sectionStarts.add(i + 1);
			}
		}
		// The sidebar hides during a search, while the section letters are hidden too.
		sidebar.setVisibility(TextUtils.isEmpty(query) ? View.VISIBLE : View.GONE);
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// With no contacts, every section maps to the search row.
		if (sectionStarts.isEmpty()) {
			return 0;
		}
		// Out-of-range sections are clamped: with starts [1, 3], section 5 gives 3 and section -1
		// gives 1.
		return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Picks the last section that starts at or before the position: with starts [1, 3],
		// position 2 gives 0 and position 4 gives 1, while position 0 also gives 0.
		for (int i = 0; i < sectionStarts.size(); i++) {
			if (sectionStarts.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}
}
