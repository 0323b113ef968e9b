package ru.priridex.cesarconnect.view.custom;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ends text longer than its maxLines with "…". A single line is ellipsized by
 * TextView itself; for several lines the shown text is cut on layout, and the full text set last
 * is kept, so a later layout cuts it again for the new width.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	// No initializers: TextView's constructor already calls setText.
	private CharSequence fullText;
	private boolean trimming;

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TruncateAt.END);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!trimming) {
			fullText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ellipsize();
	}

	/**
	 * Shows the full text if it fits in maxLines, otherwise its longest start that fits with "…".
	 */
	private void ellipsize() {
		int maxLines = getMaxLines();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (fullText == null || maxLines < 1 || maxLines == Integer.MAX_VALUE || width <= 0) {
			return;
		}
		CharSequence shown = fullText;
		Layout layout = makeLayout(fullText, width);
		if (layout.getLineCount() > maxLines) {
			String text = fullText.subSequence(0, layout.getLineEnd(maxLines - 1)).toString().trim();
			while (text.length() > 0 && makeLayout(text + ELLIPSIS, width).getLineCount() > maxLines) {
				text = text.substring(0, text.length() - 1).trim();
			}
			shown = text + ELLIPSIS;
		}
		if (!TextUtils.equals(shown, getText())) {
			trimming = true;
			setText(shown);
			trimming = false;
		}
	}

	private Layout makeLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
