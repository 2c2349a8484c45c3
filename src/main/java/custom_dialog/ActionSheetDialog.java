/*
 * Builds a bottom sheet in code, with no layout file. The constructor assembles a vertical
 * LinearLayout of title, list and cancel text and fixes the window at the bottom at full width;
 * the chained setters then only change text, size or animation on those views. Row taps go through
 * one inner listener that forwards to whatever OnOperItemClickL is set at the moment of the tap.
 */
package custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: a title, a list of the adapter's rows and a cancel button
 * below them. The setters return the dialog so they can be chained before show(). A row tap is
 * handed to the OnOperItemClickL; the listener may be set after show().
 */
public class ActionSheetDialog extends Dialog {

    private TextView titleView;
    private ListView listView;
    private TextView cancelView;
    /**
     * Null until setOnOperItemClickL is called; a row tap that comes first is ignored.
     */
    private OnOperItemClickL onOperItemClickL;

    /**
     * The anchor view is not used: the sheet always sits at the bottom of the screen.
     */
    public ActionSheetDialog(Context context, BaseAdapter adapter, View animateView) {
        super(context);
        // Android accepts window features only before content is added, so this must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shared padding for title and cancel, e.g. 10 dp at density 2.0 is 20 px.
        int pad = dp(10);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        sheet.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null) {
                    // The sheet stays open after a row tap; dismissing it is left to the listener.
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(pad, pad, pad, pad);
        cancelView.setTextColor(Color.BLUE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without telling the row listener.
                dismiss();
            }
        });
        sheet.addView(cancelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(sheet);
        Window window = getWindow();
        // Full screen width and only as tall as the sheet; the gravity below pins it to the bottom
        // edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /**
     * Animation for the rows as the list is laid out; null shows them without one.
     */
    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) {
        listView.setLayoutAnimation(animation);
        return this;
    }

    public ActionSheetDialog cancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 is 17.5,
        // plus 0.5 is 18.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
