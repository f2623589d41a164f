/*
 * oldIndex is -1 on the first selection, because TabController starts with nothing selected.
 */
package com.battery.savior.view;

/**
 * Told when a TabController's selected child changes.
 */
public interface OnTabChangeListener {
	void onSelectedTabIndexChanged(int newIndex, int oldIndex);
}
