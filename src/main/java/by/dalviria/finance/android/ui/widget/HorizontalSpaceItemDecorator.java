package by.dalviria.finance.android.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpaceWidth;

    public HorizontalSpaceItemDecorator(int spaceWidth) {
        mSpaceWidth = spaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views for which parent.getChildAdapterPosition returns 0 get no gap. All others get mSpaceWidth on their left.
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.left = mSpaceWidth;
    }
}
