/*
 * Shows stored notifications in a list the user can swipe. onCreate loads them from the
 * Notification store, wraps the adapter in a swing-right animation adapter and attaches a
 * ListViewSwipeGesture. The gesture's callbacks open a tapped notification or delete dismissed
 * ones. The adapter and the callbacks share the notificationItems list, so removing from it and
 * then notifying the adapter keeps the rows in step with the store.
 */
package ixvitia.daba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dorriZo.Notification;
import dorriZo.NotificationItem;

import java.util.ArrayList;

import ixvitia.daba.customUi.ListViewSwipeGesture;
import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;

import services.Notification_Activity;

public class NotificationListPage extends AppCompatActivity{
    notificationAdaptor notificationAdapter ;
    ListView listView;
    Notification notificationStore;
    ArrayList<NotificationItem> notificationItems;
    String logTag = "NotificationListPage";
    private AnimationAdapter mAnimAdapter;
    public void BackPress(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_page);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // The default action bar parts are all hidden, and a custom layout that spans the whole
        // bar is shown instead, with its title set from the notification list string.
        ActionBar.LayoutParams layoutParams = new
                ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBarView = inflater.inflate(R.layout.custom_action_bar, null);
        actionBar.setCustomView(customActionBarView, layoutParams);
        TextView txtTitle = (TextView) customActionBarView.findViewById(R.id.menuTxtvTitle);
        txtTitle.setText(getString(R.string.notification_list));

        notificationStore = new Notification(getApplicationContext());
        notificationItems = notificationStore.fetchnotification();
        notificationAdapter = new notificationAdaptor(getApplicationContext(),notificationItems);
        listView = (ListView)findViewById(R.id.lstvNotification);


            setRightAdapter();
        ListViewSwipeGesture touchListener = new ListViewSwipeGesture(listView, touchCallbacks, this);
        touchListener.SwipeType = ListViewSwipeGesture.Dismiss;

        listView.setOnTouchListener(touchListener);
    }
    private void setRightAdapter() {
        // The instanceof check keeps the existing animation adapter on repeated calls instead of
        // wrapping it again. On the first call mAnimAdapter is null, which fails instanceof, so
        // the adapter is created then.
        if ( !(mAnimAdapter instanceof SwingRightInAnimationAdapter) ) {
            mAnimAdapter = new SwingRightInAnimationAdapter(notificationAdapter);
            mAnimAdapter.setAbsListView(listView);
            listView.setAdapter(mAnimAdapter);
        }
    }
    ListViewSwipeGesture.TouchCallbacks touchCallbacks = new ListViewSwipeGesture.TouchCallbacks() {
        @Override
        public void FullSwipeListView(int position) {

        }

        @Override
        public void HalfSwipeListView(int position) {
        }

        @Override
        public void LoadDataForScroll(int count) {
        }

        @Override
        public void OnClickListView(int position) {
            Intent i = new Intent(getApplicationContext(), Notification_Activity.class);
            i.putExtra("inthemain", false);
            i.putExtra("URL", notificationItems.get(position).getUrlPage());
            startActivity(i);
        }

        @Override
        public void onDismiss(ListView listView, int[] reverseSortedPositions) {

            // Positions arrive in descending order, so removing the highest index first leaves the
            // lower indices valid. For example, dismissing 2 and 5 removes 5 and then 2, and both
            // still point at the intended items. Each item is deleted from the store by id before
            // it leaves the in-memory list.
            for (int position :reverseSortedPositions) {

                notificationStore.deleteNotificationById(notificationItems.get(position).getId());
                notificationItems.remove(position);
                notificationAdapter.notifyDataSetChanged();

            }
        }
    };
    
}
