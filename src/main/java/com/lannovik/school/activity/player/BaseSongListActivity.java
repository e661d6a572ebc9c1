/*
 * Base for song lists; subclasses override playOnClick to react to a tapped row.
 */
package com.lannovik.school.activity.player;

import android.view.View;

import com.lannovik.school.activity.LannovikHttpActivity;

public class BaseSongListActivity extends LannovikHttpActivity{
	protected void playOnClick(int position,View v){
		
	}
}
