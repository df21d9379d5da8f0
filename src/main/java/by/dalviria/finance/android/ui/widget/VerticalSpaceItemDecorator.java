package by.dalviria.finance.android.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpaceHeight;

    public VerticalSpaceItemDecorator(int spaceHeight) {
        mSpaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views for which parent.getChildAdapterPosition returns 0 get no gap. All others get mSpaceHeight above them.
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.top = mSpaceHeight;
    }
}
