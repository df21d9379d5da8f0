/*
 * Enables vertical dragging, with no swiping, for any holder that implements Movable. Each move is
 * forwarded to ItemMovable, and holders are told when a drag starts and when it ends.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemMovable mItemMovable;

    ItemTouchHelperCallback(ItemMovable itemMove) {
        mItemMovable = itemMove;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Holders that are not Movable get flags of 0, so they can be neither dragged nor swiped.
        if (viewHolder instanceof Movable) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.DOWN | ItemTouchHelper.UP);
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Passes adapter positions to moveItem and returns its result, which tells ItemTouchHelper
        // whether the move was accepted.
        return mItemMovable.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Left empty because no swipe flags are ever granted.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // viewHolder is null when the selection is cleared, for example on returning to the idle
        // state. The end of a drag is handled in clearView instead.
        if (viewHolder != null) {
            if ((Movable.class.isAssignableFrom(viewHolder.getClass()))) {
                ((Movable) viewHolder).startMove();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof Movable) {
            ((Movable) viewHolder).stopMove();
        }
    }

    interface Movable {

        void startMove();

        void stopMove();

    }

    interface ItemMovable {

        boolean moveItem(int from, int to);

    }

}
