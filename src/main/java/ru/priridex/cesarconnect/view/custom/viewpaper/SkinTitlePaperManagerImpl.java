/*
 * Labels a skin page as the localized style word followed by a one-based page number.
 */
package ru.priridex.cesarconnect.view.custom.viewpaper;

import android.content.Context;
import android.widget.TextView;

import ru.priridex.cesarconnect.R;

public class SkinTitlePaperManagerImpl implements ITitlePagerManager {

    private TextView title;

    public SkinTitlePaperManagerImpl(TextView title) {
        super();

        this.title = title;
    }

    @Override
    public void setTitle(int num, Context context) {
        // num is zero-based, so page 0 shows the style string plus " 1".
        title.setText(title.getContext().getString(R.string.style) + " " + (num + 1));
    }
}
