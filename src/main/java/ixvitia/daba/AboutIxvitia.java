/*
 * Shows a static about screen: a custom action bar with a title, and a body text built from string
 * resources followed by a site address and a mail address. The language saved under "lanselected"
 * in the "lan" preferences picks the text alignment and the character ranges turned into tappable
 * links. BackPress closes the screen.
 */
package ixvitia.daba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutIxvitia extends AppCompatActivity {
    TextView bodyText;
    SharedPreferences preferences;
    String prefsName = "lan";
    String selectedLanKey = "lanselected";


    public void BackPress(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_ixvitia);
        ActionBar actionBar = getSupportActionBar();
        // Hides the default home, title and logo so that only the custom view inflated below is
        // shown.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        View customActionBarView = LayoutInflater.from(this).inflate(
                R.layout.custom_action_bar, null);
        actionBar.setCustomView(customActionBarView, layoutParams);

        TextView txtv = (TextView) customActionBarView.findViewById(R.id.menuTxtvTitle);

        txtv.setText(getString(R.string.about_ixvitia));
        bodyText = (TextView) findViewById(R.id.txt_body);
        // Falls back to "en" when no language was saved.
        preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
         String selectedLan = preferences.getString(selectedLanKey, "en");
        SpannableString ss = new SpannableString(getString(R.string.about_des)+'\n'+getString(R.string.about_contact)+"  \n    \n"+getString(R.string.about_site)+"      \n"+"www.co.example  \n " + getString(R.string.about_mail) +
                "      \n"+"info@sample.example   \n"
        );

        // Link offsets depend on the length of the localized text
        if (selectedLan.equals("en")) {
            bodyText.setGravity(Gravity.LEFT);
            // Offsets are start-inclusive, end-exclusive positions in ss: for English the site
            // link covers characters 399 to 412 and the mail link 431 to 449, so editing any
            // string placed before them moves the links off their text.
            ss.setSpan(new URLSpan("http://www.co.example"),399, 413, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new URLSpan("mailto:info@sample.example?subject=Contact us "), 431, 450, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Any language other than en or fa keeps the layout's gravity and gets no links.
            if (selectedLan.equals("fa")) {
                bodyText.setGravity(Gravity.RIGHT);
                ss.setSpan(new URLSpan("http://www.co.example "), 326, 340, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new URLSpan("mailto:info@sample.example?subject=Contact us "), 362, 381, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        bodyText.setText(ss);
        // Without LinkMovementMethod the URLSpans would render but not react to taps.
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());


    }
}
