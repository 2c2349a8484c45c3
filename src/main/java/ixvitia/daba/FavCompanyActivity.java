/*
 * Lists the companies marked as favourites and opens the main tab page for a chosen one. onCreate
 * sets up the custom action bar, reads the favourites from Company_Info, and shows them through
 * FavCompanyAdaptor wrapped in a SwingRightInAnimationAdapter. A tap looks the company up again by
 * id. Only when a record exists does it close this screen and start Main_Tab_Page with the id
 * under "compId"; otherwise a snackbar says the company does not exist.
 */
package ixvitia.daba;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dorriZo.Company_Info;

import java.util.ArrayList;

import ixvitia.daba.customUi.Snackbar;
import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;

public class FavCompanyActivity extends AppCompatActivity {
    ListView companyListView;
    CoordinatorLayout coordinatorLayout;
    private AnimationAdapter mAnimAdapter;

    public void BackPress(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_company);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        // The custom view is inflated with a null parent, so these MATCH_PARENT params make it
        // fill the action bar.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        ab.setCustomView(customView, layout);
        TextView txtTitle = (TextView) customView.findViewById(R.id.menuTxtvTitle);
        txtTitle.setText(getString(R.string.fav_list));
        Company_Info company_info = new Company_Info(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        this.companyListView = (ListView) findViewById(R.id.lst_fav_comapny);
        FavCompanyAdaptor myAdapter = new FavCompanyAdaptor(getApplicationContext(), company_info.get_company_fav());
        // In a new activity mAnimAdapter is still null, so this test passes and the animated
        // wrapper is built and attached.
        if (!(this.mAnimAdapter instanceof SwingRightInAnimationAdapter)) {
            this.mAnimAdapter = new SwingRightInAnimationAdapter(myAdapter);
            this.mAnimAdapter.setAbsListView(this.companyListView);
            this.companyListView.setAdapter(this.mAnimAdapter);
        }
        this.companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the wrapped FavCompanyAdaptor returning its SetGetForIxvitia
                // entry for the position.
                SetGetForIxvitia setGetForIxvitia = (SetGetForIxvitia) FavCompanyActivity.this.companyListView.getItemAtPosition(position);
                // Each tap re-reads the stored company by id. A favourite whose id has no stored
                // record yields an empty list and takes the snackbar branch.
                ArrayList<SetGetForIxvitia> list = new Company_Info(getApplicationContext()).get_company_info(setGetForIxvitia.getCompanyId());
                if (!list.isEmpty() && list.size() > 0) {
                    // Finishing before starting the tab page removes this list from the back
                    // stack, so Back from the tab page does not return here.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Main_Tab_Page.class);
                    intent.putExtra("compId", setGetForIxvitia.getCompanyId());
                    startActivity(intent);
                } else {
                    Snackbar snackbar = new Snackbar();
                    snackbar.snackerBar(FavCompanyActivity.this, getString(R.string.this_company_not_exist), coordinatorLayout);
                }
            }
        });
    }
}
