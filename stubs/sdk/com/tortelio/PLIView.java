// Stand-in for the panorama viewer library (a renderer that can't be had here): the view type its
// listener callbacks name.
package com.tortelio;

/**
 * The panorama view as the listener's callbacks see it.
 */
public interface PLIView {
}
