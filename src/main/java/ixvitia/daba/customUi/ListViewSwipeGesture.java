package ixvitia.daba.customUi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView: a tap on a row reports OnClickListView, and in Dismiss mode a
 * horizontal swipe across a row (past half its width, or a fling) reports onDismiss.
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
    private final int minFlingVelocity;

    private VelocityTracker velocityTracker;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean moved;

    public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Activity activity) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration config = ViewConfiguration.get(activity);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                moved = false;
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                downView = downPosition == ListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                if (!swiping && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    moved = true;
                    if (SwipeType == Dismiss && downView != null && Math.abs(deltaX) > Math.abs(deltaY)) {
                        swiping = true;
                        // Take the gesture from the list so it stops scrolling and pressing.
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                boolean handled = false;
                if (swiping) {
                    float deltaX = event.getX() - downX;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    boolean fling = Math.abs(velocityX) >= minFlingVelocity
                            && Math.abs(velocityX) > Math.abs(velocityY)
                            && (velocityX < 0) == (deltaX < 0);
                    boolean dismiss = Math.abs(deltaX) > downView.getWidth() / 2 || fling;
                    downView.setTranslationX(0);
                    if (dismiss) {
                        callbacks.onDismiss(listView, new int[]{downPosition});
                    }
                    handled = true;
                } else if (!moved && downPosition != ListView.INVALID_POSITION) {
                    callbacks.OnClickListView(downPosition);
                }
                reset();
                return handled;
            }

            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    downView.setTranslationX(0);
                }
                reset();
                return false;
        }
        return false;
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        moved = false;
    }
}
