// Stand-in for the panorama viewer library (a renderer that can't be had here): the viewer
// activity that apps extend.
package com.tortelio;

/**
 * The panorama viewer screen; everything it does comes from PLViewBase.
 */
public class PLView extends PLViewBase {
}
