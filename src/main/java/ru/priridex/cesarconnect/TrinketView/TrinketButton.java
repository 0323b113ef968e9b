/*
 * ImageButton that stores display settings for subclasses: a parent TrinketView, an emitter flag,
 * a reverse-mode flag and a list of TrinketButtonShadow views. It holds these values itself and
 * does no drawing of its own.
 */
package ru.priridex.cesarconnect.TrinketView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Класс кнопки.
 * */
public class TrinketButton extends ImageButton {

	// Родительская вью
	public TrinketView parentView = null;

	// Является ли эмиттером
	private boolean emmiter = false;

	// Нужно ли делать реверсию рисунков
	private boolean reverseMode = false;

	public ArrayList<TrinketButtonShadow> getShadowViewList() {
		return shadowViewList;
	}

	public void setShadowViewList(ArrayList<TrinketButtonShadow> shadowViewList) {
		this.shadowViewList = shadowViewList;
	}

	// Тени. Рисунки
	private ArrayList<TrinketButtonShadow> shadowViewList = new ArrayList<TrinketButtonShadow>();

	public TrinketButton(Context context) {
		// All constructors chain to the three-argument one, so the drawing cache is enabled for
		// every instance.
		this(context, null);
	}

	public TrinketButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TrinketButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With the cache on, getDrawingCache can give a bitmap of the button.
		// TrinketButtonWithShape reads that bitmap to tell whether a touch landed on a transparent
		// pixel.
		setDrawingCacheEnabled(true);
	}

	public TrinketView getParentView() {
		return parentView;
	}

	public void setParentView(TrinketView parentView) {
		this.parentView = parentView;
	}

	public boolean isEmmiter() {
		return emmiter;
	}

	public void setEmmiter(boolean emmiter) {
		this.emmiter = emmiter;
	}

	public boolean isReverseMode() {
		return reverseMode;
	}

	public void setReverseMode(boolean revese) {
		this.reverseMode = revese;
	}


}
