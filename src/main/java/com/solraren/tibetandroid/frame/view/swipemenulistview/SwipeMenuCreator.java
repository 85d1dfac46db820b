/*
 * Single-method callback that is handed a SwipeMenu and returns nothing.
 */
package com.solraren.tibetandroid.frame.view.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
