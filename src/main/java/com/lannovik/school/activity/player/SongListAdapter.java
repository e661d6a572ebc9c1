/*
 * Binds a list of Song objects to list rows and reuses inflated rows through a holder kept in each
 * row's tag. Each row shows the song's picture, name and play time, plus a play button. The
 * button's look depends on whether the row's position equals the marked playing position. A tap on
 * that button is passed back to the owning activity's playOnClick with the row position. The list
 * is kept by reference, so the owner edits it and calls notifyDataSetChanged to redraw.
 */
package com.lannovik.school.activity.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Song;
import com.easemob.im.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 音乐列表数据显示
 */
public class SongListAdapter extends BaseAdapter{

	private List<Song> songs;
	private BaseSongListActivity context;
	/**
	 * -1 matches no row, since positions start at 0, so no row shows the playing state until a
	 * position is set.
	 */
	private int currentPlayingPosition = -1;
	private LayoutInflater inflater;
	
	public SongListAdapter(List<Song> songs, BaseSongListActivity context) {
		this.context = context;
		this.songs = songs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Song song = songs.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.player_item_list, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.player_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.play_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.play_time);
			viewHolder.playBtn = (TextView) convertView.findViewById(R.id.play_btn);
			// The holder is kept in the tag so a recycled row can skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With no image name the layout's default icon is shown again, so a recycled row drops an
		// earlier song's picture (and its pending load).
		if (!TextUtils.isEmpty(song.getSongImg())) {
			ImageUtils.loadNetImage("http://media.school-app.example/" + song.getSongImg(), viewHolder.icon);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
			viewHolder.icon.setImageResource(R.drawable.default_header);
		}
		viewHolder.title.setText(song.getSongName());
		viewHolder.time.setText(song.getPlayTime());
		// Both branches set background, text and colour, so a recycled row never keeps the
		// previous song's state. With the position set to 3, only row 3 gets the pressed look.
		if (position == currentPlayingPosition) {
			viewHolder.playBtn.setBackgroundResource(R.drawable.play_btn_press);
			viewHolder.playBtn.setText("正在播放");
			viewHolder.playBtn.setTextColor(context.getResources().getColor(R.color.main_title_color));
		}else {
			viewHolder.playBtn.setBackgroundResource(R.drawable.play_btn_background);
			viewHolder.playBtn.setText("播放");
			viewHolder.playBtn.setTextColor(context.getResources().getColor(R.color.grey_8));
		}
		// A new listener is set on every bind and captures this call's position, so a recycled
		// button reports the row it now shows.
		viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.playOnClick(position, v);
			}
		});
		return convertView;
	}
	
	public int getCurrentPlayingPosition() {
		return currentPlayingPosition;
	}

	public void setCurrentPlayingPosition(int currentPlayingPosition) {
		// This only stores the value; the caller must call notifyDataSetChanged for the rows to
		// redraw.
		this.currentPlayingPosition = currentPlayingPosition;
	}

	static class ViewHolder{
		ImageView icon;
		TextView title;
		TextView time;
		TextView playBtn;
	}
}
