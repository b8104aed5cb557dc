/*
 * Caches the text view of one news row so AdapterNews can fill recycled rows without looking the
 * view up again.
 */
package com.obrovia.ui;

import android.widget.TextView;

import com.obrovia.api.News;

class HolderNews {
	public News news;
	public TextView newsTxt;
}
