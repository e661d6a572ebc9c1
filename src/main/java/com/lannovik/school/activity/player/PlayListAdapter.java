package com.lannovik.school.activity.player;

/**
 * Declares an empty class with no members.
 */
public class PlayListAdapter {
	
}
