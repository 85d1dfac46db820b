/*
 * Declares an empty subclass of PLView that inherits its behavior unchanged.
 */
package com.solraren.library.example;

import com.tortelio.PLView;

public class TorteLioActivity extends PLView {
}
