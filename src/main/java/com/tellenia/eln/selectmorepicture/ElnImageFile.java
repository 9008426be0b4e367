package com.tellenia.eln.selectmorepicture;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * State of one album pick: the open picker screens (so "done" can close them all) and the paths of
 * the pictures picked.
 */
public class ElnImageFile {
	/**
	 * Static, so both lists are shared by every picker screen in the process and outlive any one
	 * screen. addActivity skips duplicates, so each screen is finished at most once.
	 */
	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static final List<String> pathList = new ArrayList<String>();

	public static void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static void clearOneAcitvity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every picker screen still open and forgets them.
	 */
	public static void clearActivity() {
		// Iterates a copy so the list can change during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public static void addPaths(Collection<String> paths) {
		pathList.addAll(paths);
	}

	public static List<String> getPathList() {
		// Returns a copy, so a list already handed out keeps its paths after a later clearList.
		return new ArrayList<String>(pathList);
	}

	public static void clearList() {
		pathList.clear();
	}
}
