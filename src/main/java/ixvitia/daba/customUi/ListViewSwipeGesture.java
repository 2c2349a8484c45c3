/*
 * Tracks one touch sequence on a ListView through down, move, up and cancel. Down records the
 * start point and the row under it. Move decides, once past the touch slop, whether the gesture is
 * a horizontal swipe of that row, and if so slides the row with the finger. Up reports a
 * dismissal, a tap, or nothing, and puts a swiped row back in place. SwipeType must equal Dismiss
 * for any swipe to start.
 */
package ixvitia.daba.customUi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView: a tap on a row reports OnClickListView, and in Dismiss mode a
 * horizontal swipe across a row (past half its width) reports onDismiss.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

    public static final int Dismiss = 1;

    public interface TouchCallbacks {
        void FullSwipeListView(int position);

        void HalfSwipeListView(int position);

        void LoadDataForScroll(int count);

        void OnClickListView(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public int SwipeType;

    private final ListView listView;
    private final TouchCallbacks callbacks;
    private final int touchSlop;

    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean moved;

    public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Activity activity) {
        this.listView = listView;
        this.callbacks = callbacks;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Measured from the last ACTION_DOWN point; on the down event itself these values are
        // stale and unused.
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                moved = false;
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                // The child index is the adapter position minus the first visible position,
                // because the list only holds views for visible rows.
                downView = downPosition == ListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                // Returning false leaves the down event for the ListView to handle itself.
                return false;

            case MotionEvent.ACTION_MOVE:
                // Once any movement passes the slop, the touch can no longer count as a tap, even
                // if it never becomes a swipe.
                if (!swiping && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    moved = true;
                    if (SwipeType == Dismiss && downView != null && Math.abs(deltaX) > Math.abs(deltaY)) {
                        swiping = true;
                        // Take the gesture from the list so it stops scrolling.
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                }
                // The move is consumed only while swiping, so vertical drags still scroll the
                // list.
                return swiping;

            case MotionEvent.ACTION_UP:
                boolean handled = swiping;
                if (swiping) {
                    downView.setTranslationX(0);
                    // The threshold is half the row's width in integer pixels: on a 480-pixel row,
                    // a 250-pixel drag dismisses and a 230-pixel one does not.
                    if (Math.abs(deltaX) > downView.getWidth() / 2) {
                        callbacks.onDismiss(listView, new int[]{downPosition});
                    }
                } else if (!moved && downPosition != ListView.INVALID_POSITION) {
                    callbacks.OnClickListView(downPosition);
                }
                swiping = false;
                return handled;

            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    downView.setTranslationX(0);
                }
                swiping = false;
                return false;
        }
        return false;
    }
}
