/*
 * Static scheduler for editor tasks, driven by calling update once per frame. New tasks wait in
 * pendingTask and join tasks at the start of the next update. Every half second of unscaled time,
 * the next task in turn sets the top-right text through its refresh; if there are no tasks, the
 * text is cleared once. Each task with a positive destroy time counts down by the frame delta, and
 * expired tasks get onDestroy and are removed after the scan.
 */
package com.valrerix.enginestable.Activities.Editor.Tasks;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListTryGet;
import com.valrerix.enginestable.Utils.Task.DelayedRun;
import com.valrerix.enginestable.Utils.Task.DelayedRunListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class EditorTasker {
	private static final List<EditorTask> tasks = Collections.synchronizedList(new ArrayList<>());
	private static final List<EditorTask> pendingTask = Collections.synchronizedList(new ArrayList<>());
	private static final List<EditorTask> removeTasks = Collections.synchronizedList(new ArrayList<>());
	private static int index = 0;
	public static float timer = 0;
	private static boolean isNullText = false;

	public static void update() {
		timer += Time.getUnscaledDeltaTime();

		if (!pendingTask.isEmpty()) {
			synchronized (pendingTask) {
				tasks.addAll(pendingTask);
				pendingTask.clear();
			}
		}

		if (timer >= 0.5f) {
			if (!tasks.isEmpty()) {
				// Index is incremented before use, so with three tasks and index 0 the order shown
				// is 1, 2, 0.
				index++;
				if (index >= tasks.size()) {
					index = 0;
				}
				EditorTask task = tasks.get(index);
				if (Editor3DFragment.staticCalls != null) {
					Editor3DFragment.staticCalls.setTopRightText(task.callbacks.refresh());
				}
				isNullText = false;
			} else {
				index = 0;
				// isNullText stops the null text from being resent on every half-second tick while
				// the list stays empty.
				if (!isNullText) {
					if (Editor3DFragment.staticCalls != null) {
						Editor3DFragment.staticCalls.setTopRightText(null);
					}
					isNullText = true;
				}
			}
			timer = 0;
		}

		if (!tasks.isEmpty()) {
			for (int i = 0; i < tasks.size(); i++) {
				EditorTask task = ListTryGet.tryGet(i, tasks);
				if (task.directDestroyTime() > 0) {
					task.setDirectDestroyTime(task.directDestroyTime() - Time.getUnscaledDeltaTime());
					if (task.directDestroyTime() <= 0) {
						// Removal is deferred to removeTasks so tasks isn't shrunk during this
						// index loop. Example: 0.05 left at 0.016 per frame expires on the fourth
						// update.
						removeTasks.add(task);
					}
				}
			}
		}

		if (!removeTasks.isEmpty()) {
			for (EditorTask task : removeTasks) {
				destroyTask(task);
			}
			removeTasks.clear();
		}
	}

	public static void addTask(EditorTask task) {
		// Only pending duplicates are skipped; a task already moved into tasks could be queued
		// again.
		if (!pendingTask.contains(task)) {
			pendingTask.add(task);
		}
	}

	private static void destroyTask(EditorTask task) {
		task.callbacks.onDestroy();
		removeTask(task);
	}


	private static void removeTask(EditorTask editorTask) {
		try {
			tasks.remove(editorTask);
		} catch (ConcurrentModificationException cme) {
			// If removal hits a concurrent modification, it is retried later through DelayedRun.
			new DelayedRun().exec(10, new DelayedRunListener() {
				@Override
				public void run() {
					removeTask(editorTask);
				}
			});
		}
	}
}
