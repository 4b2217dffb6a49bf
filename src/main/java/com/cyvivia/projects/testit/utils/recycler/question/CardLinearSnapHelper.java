/*
 * Linear snap helper whose snapping can be switched off. While mNoNeedToScroll is true it reports
 * a zero distance to the snap target, so no snap scroll follows; otherwise the default
 * LinearSnapHelper distance is used.
 */
package com.cyvivia.projects.testit.utils.recycler.question;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {

    public boolean mNoNeedToScroll = false;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out;
        if (mNoNeedToScroll) {
            out = new int[]{0, 0};
        } else {
            out = super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }

        return out;
    }
}
