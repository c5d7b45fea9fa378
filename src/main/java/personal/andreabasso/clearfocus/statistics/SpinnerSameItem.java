/*
 * A Spinner that also reports reselection of the current position to its OnItemSelectedListener,
 * which the base class skips when the position is unchanged. Both setSelection overloads apply the
 * same check before delegating to super.
 */
package personal.andreabasso.clearfocus.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SpinnerSameItem extends Spinner {

    public SpinnerSameItem(Context context) {
        super(context);
    }

    public SpinnerSameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Notify the listener even when the already selected item is selected again
    @Override
    public void setSelection(int position) {
        // This is compared before calling super, because afterwards the position would always
        // match.
        boolean sameSelected = position == getSelectedItemPosition();
        if (sameSelected && getOnItemSelectedListener() != null) {
            // The listener gets the current view and id; super still runs afterwards.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same check as the one-argument overload, with the animate flag passed on to super.
        boolean sameSelected = position == getSelectedItemPosition();
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
        super.setSelection(position, animate);
    }

}
