/*
 * Adds a fixed gap above each RecyclerView item except the first, with the dip size converted to
 * pixels once in the constructor.
 */
package com.elvitro.UI;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitro.music.util.UIHelper;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private int spaceInPx;

    public RecyclerViewItemDecoration(int space){
        spaceInPx =UIHelper.dip2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        // Position 0 keeps a zero offset, so gaps fall only between items.
        if (parent.getChildAdapterPosition(view) != 0) { //从第二个item开始
            outRect.top = spaceInPx;
        }
    }
}
