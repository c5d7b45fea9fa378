/*
 * One row of the tag list: inflates its layout into itself, and then setData shows a colour dot,
 * the tag name and a formatted time. The circle drawable is loaded once per entry and tinted with
 * the given colour through SRC_ATOP, which keeps the circle's shape and replaces its colour.
 */
package personal.andreabasso.clearfocus.statistics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import personal.andreabasso.clearfocus.R;

public class TagListEntry extends RelativeLayout {

    ImageView squareColorView;
    TextView tagNameTextView;
    TextView tagCountTextView;
    Drawable circleDrawable;

    public TagListEntry(Context context) {
        super(context);

        inflate(context, R.layout.view_tag_list_entry, this);

        squareColorView = (ImageView) findViewById(R.id.squareColorView);
        tagNameTextView = (TextView) findViewById(R.id.tagNameTextView);
        tagCountTextView = (TextView) findViewById(R.id.tagCountTextView);

        circleDrawable = getResources().getDrawable(R.drawable.circle);
    }

    public void setData(int color, String tagName, long tagCount) {
        circleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        squareColorView.setImageDrawable(circleDrawable);

        tagNameTextView.setText(tagName);
        // tagCount is formatted as a time length, the same way as the total and average.
        tagCountTextView.setText(DateTimeUtils.formatTimeLength(tagCount));
    }
}
