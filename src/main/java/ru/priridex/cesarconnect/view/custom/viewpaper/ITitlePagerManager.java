/*
 * Relabels a screen title for the page at a zero-based index.
 */
package ru.priridex.cesarconnect.view.custom.viewpaper;

import android.content.Context;

public interface ITitlePagerManager
{
	public void setTitle(int num, Context context);
	
}
