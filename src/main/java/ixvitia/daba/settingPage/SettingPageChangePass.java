/*
 * Shows a fragment form for changing a password. onCreateView wraps the inflated layout in a new
 * LinearLayout, loads the font, and then calls initialUi. initialUi binds the fields, applies the
 * font, reads the stored phone number from shared preferences and, when the default locale
 * language is "fa", aligns the fields to the right. The submit button validates the three password
 * fields and only then starts getJsonAsync. onCreate sets pan input mode on the host window, and
 * onDetach clears a private field of the support Fragment class.
 */
package ixvitia.daba.settingPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.R;
import ixvitia.daba.getJsonAsync;

public class SettingPageChangePass extends android.support.v4.app.Fragment {

    Button submitButton;
    SharedPreferences preferences;
    Typeface fontTypeface;
    TextView phoneNumberLabel;
    TextView phoneNumberText;

    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;

    LinearLayout changePassLayout;
    LinearLayout phoneLayout;
    String TAG="SettingPageChangePass";

    /**
     * Checks run in order and stop at the first failure, which focuses a field and sets its error.
     * The checks are an empty old password, a new password shorter than 2 characters, and a new
     * password that differs from its confirmation. For example, new "ab" with confirm "ac" puts
     * the mismatch error on the new-password field, not the confirm field. Returns true only when
     * all three checks pass.
     */
    private boolean ValidationPassword() {
        boolean isValid = false;

        if (oldPasswordField.getText().toString().length()<=0) {
            oldPasswordField.requestFocus();
            oldPasswordField.setError(getString(R.string.error_pass_is_short));
        } else if (newPasswordField.getText().length()<2) {
            newPasswordField.requestFocus();
            newPasswordField.setError(getString(R.string.error_pass_is_short));
        } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            newPasswordField.requestFocus();
            newPasswordField.setError(getString(R.string.error_pass_not_match));
        } else {
            isValid = true;
        }
        return isValid;
    }

    @SuppressLint("ResourceAsColor")
    private void initialUi(View rootView) {

        phoneNumberLabel =(TextView)rootView.findViewById(R.id.txtVPhoneNum);
        phoneNumberText =(TextView)rootView.findViewById(R.id.txtVPhone);
        oldPasswordField =(EditText)rootView.findViewById(R.id.ETxtOldPass);
        newPasswordField =(EditText)rootView.findViewById(R.id.ETxtNewdPass);
        confirmPasswordField =(EditText)rootView.findViewById(R.id.ETxtConfNewdPass);

        changePassLayout =(LinearLayout)rootView.findViewById(R.id.linerLayoutChangePass);
        phoneLayout=(LinearLayout) rootView.findViewById(R.id.linearPhone) ;

        // This relies on onCreateView having loaded fontTypeface before calling this method.
        oldPasswordField.setTypeface(fontTypeface);
        newPasswordField.setTypeface(fontTypeface);
        confirmPasswordField.setTypeface(fontTypeface);

        // The phone number is stored under "phoneNumberShared" in the file named by
        // Get_Server_Info, and an empty string is used when it is missing.
        preferences= getActivity().getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);

        // For Farsi the label shows fixed text and the number appears in the separate text view in
        // blue. Otherwise the label itself shows the number and phoneNumberText is left as
        // inflated.
        if (Locale.getDefault().getLanguage().equals("fa")) {

            oldPasswordField.setGravity(Gravity.RIGHT);
            newPasswordField.setGravity(Gravity.RIGHT);
            confirmPasswordField.setGravity(Gravity.RIGHT);


            phoneNumberLabel.setText(R.string.your_phone);
            phoneNumberText.setGravity(Gravity.RIGHT);
            phoneNumberLabel.setTextColor(getResources().getColor(R.color.white));
            phoneLayout.setGravity(Gravity.RIGHT);
            phoneNumberText.setText(preferences.getString("phoneNumberShared",""));
            phoneNumberText.setTextColor(getResources().getColor(R.color.blue));
        } else {
            phoneNumberLabel.setText(preferences.getString("phoneNumberShared",""));
        }

        submitButton=(Button)rootView.findViewById(R.id.RegisterBtn);
        submitButton.setText(R.string.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after validation passes, carrying the stored phone
                // number and both passwords. getJsonAsync ignores the last argument and sets the
                // "change_password" action itself.
                if (ValidationPassword()) {
                    getJsonAsync jsonAsync=new getJsonAsync(getActivity(),preferences.getString("phoneNumberShared",""),
                            oldPasswordField.getText().toString(),
                            newPasswordField.getText().toString(),
                            "change_password");

                    jsonAsync.execute();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with attachToRoot true adds the layout as a child of this wrapper, so the
        // wrapper is what initialUi searches and what the method returns.
        LinearLayout rootView=new LinearLayout(getActivity());
        inflater.inflate(R.layout.setting_page_change_pass, rootView,true);

        // The font is read from the assets again each time the view is created.
        fontTypeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansMobile.ttf");

        initialUi(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft-input mode is set on the whole host activity's window, not just this fragment's
        // views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, Fragment's declared field "mChildFragmentManager" is set to null by reflection. If the
        // field does not exist or cannot be written, the error is rethrown unchecked.
        try {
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
