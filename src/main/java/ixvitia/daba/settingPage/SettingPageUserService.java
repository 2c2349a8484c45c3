/*
 * Lets the user submit a coupon code. onCreateView inflates the layout, loads the font and the
 * server-info preferences, and wires the submit button. The button sends the code, the stored
 * phone number and the company id through a getJsonAsync request, or shows why it cannot.
 */
package ixvitia.daba.settingPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.R;
import ixvitia.daba.getJsonAsync;

/**
 * Screen that submits a coupon code together with the stored phone number and company id.
 */
public class SettingPageUserService extends Fragment {

    EditText couponCodeField;
    Button submitButton;
    Typeface fontTypeface;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;

    private void snackerBar(String msg) {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
        // attachToRoot is false, so inflate returns the inflated layout itself and the caller
        // attaches it.
        View view = inflater.inflate( R.layout.setting_page_user_service, container,false);
        fontTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansMobile.ttf");
        // This file, not the language file, holds the Company_Id and phoneNumberShared values that
        // the submit handler reads.
        preferences = getActivity().getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        couponCodeField=(EditText) view.findViewById(R.id.ETxtConfNewdPass);
        submitButton = (Button) view.findViewById(R.id.btnsubmit);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinate);
        couponCodeField.setTypeface(fontTypeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty coupon code field gets an inline error, and an absent company id the
                // not-inside message. When the phone key is absent, phone defaults to "0".
                if ((couponCodeField.getText().length() >0) && (preferences.getString("Company_Id", null) != null)) {

                    // The values are read at click time, so preference changes made after the view
                    // was created are picked up.
                    getJsonAsync couponRequest = new getJsonAsync(getActivity(),
                            couponCodeField.getText().toString(),
                            preferences.getString("phoneNumberShared", "0"),
                            preferences.getString("Company_Id", "1"));
                    // All data goes through the constructor, so execute takes no arguments.
                    couponRequest.execute();
                } else {
                    // The company id check comes first, so a missing id shows the snackbar even
                    // when the coupon field is also empty.
                    if (preferences.getString("Company_Id", null) == null)
                        snackerBar(getString(R.string.not_inside));
                    else
                        couponCodeField.setError(getString(R.string.error_empty_edittext));
                }
            }
        });
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears Fragment's field "mChildFragmentManager" by reflection. A missing or inaccessible field makes
            // detach throw.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
