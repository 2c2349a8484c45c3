/*
 * Lets the user build a search query on one screen: a keyword, a company or product search type, a
 * popularity or distance sort, and a set of categories picked from a grid filled from the local
 * category table. onCreate applies the saved language, inflates the layout and custom action bar,
 * binds the views through initialUi (which wires every click handler) and then loads the grid
 * adapter. The search button hands all the chosen values to getJsonAsync with this activity as its
 * listener, and getData then either opens the result screen with the raw JSON or shows a snackbar
 * message.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dorriZo.Category;
import dorriZo.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import ixvitia.daba.customUi.ExpandableHeightGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPageActivity extends AppCompatActivity implements listenerGetData {

    /**
     * Opened in onCreate from the "lan" file and read again at search time for the language code,
     * falling back to "en".
     */
    SharedPreferences preferences;

    Button btnSearchResult;

    Button productButton, companyButton, popularButton, distanceButton;
    EditText keywordEditText;
    String language;
    ExpandableHeightGridView categoryGrid;
    CoordinatorLayout coordinatorLayout;
    /**
     * Ids of the highlighted grid cells, kept in step with each cell's Boolean tag; the value 0
     * stands for the first cell, which is chosen exclusively against all the others.
     */
    List<Integer> selectedCategoryIds = new ArrayList<>();
    String languageKey = "lanselected";
    String preferencesFileName = "lan";
    /**
     * Either "company" or "menu", sent as the search type; isProduct is kept equal to whether it
     * is "menu" and is forwarded to the result screen.
     */
    String searchType = "company";
    String navigationPageKey = "base_navgtion_page";
    CategoryItem currentCategory;
    listenerGetData listener;
    boolean isProduct = false;

    /**
     * Either "popularity" or "distance"; each sort button sets its value and greys its own
     * background while whitening the other.
     */
    String sortOrder = "popularity";



    /**
     * Must run only after initialUi has bound every view, since each listener here dereferences
     * the buttons and grid directly.
     */
    private void clickableObjectFunc() {

        productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyButton.setBackgroundResource(R.color.white);
                productButton.setBackgroundResource(R.color.grayBtn);
                searchType = "menu";
                isProduct = true;

            }
        });

        companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productButton.setBackgroundResource(R.color.white);
                companyButton.setBackgroundResource(R.color.grayBtn);
                searchType = "company";
                isProduct = false;

            }
        });

        distanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularButton.setBackgroundResource(R.color.white);
                distanceButton.setBackgroundResource(R.color.grayBtn);
                sortOrder = "distance";

            }
        });

        popularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                distanceButton.setBackgroundResource(R.color.white);
                popularButton.setBackgroundResource(R.color.grayBtn);
                sortOrder = "popularity";

            }
        });

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Boxed as Integer so the later remove call matches by value rather than treating
                // the id as a list index.
                Integer idItem = (int) parent.getAdapter().getItemId(position);

                // A cell's tag holds its selected state; a missing tag counts as not selected, and
                // the tag's text is parsed, so only "true" reads as selected.
                Object tag = categoryGrid.getChildAt(position).getTag();
                if (tag != null && Boolean.valueOf(tag.toString()) && position != 0) {
                    categoryGrid.getChildAt(position).setBackgroundColor(Color.parseColor(getString(R.color.white)));
                    selectedCategoryIds.remove(idItem);
                    categoryGrid.getChildAt(position).setTag(false);
                } else if (position == 0) {
                    if (tag != null && Boolean.valueOf(tag.toString())) {
                        categoryGrid.getChildAt(0).setBackgroundColor(Color.parseColor(getString(R.color.white)));
                        selectedCategoryIds.remove(0);
                        categoryGrid.getChildAt(0).setTag(false);

                    } else {
                        // Example: with the cells for ids 5 and 7 selected, this loop whitens and
                        // unflags every cell and drops 5 and 7 from the list, after which cell 0
                        // alone is marked and 0 is added.
                        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                            categoryGrid.getChildAt(i).setBackgroundColor(Color.parseColor(getString(R.color.white)));
                            Integer cellId = (int) parent.getAdapter().getItemId(i);
                            selectedCategoryIds.remove(Integer.valueOf(cellId));
                            categoryGrid.getChildAt(i).setTag(false);
                        }
                        categoryGrid.getChildAt(0).setBackgroundColor(Color.parseColor(getString(R.color.vector_back_gray)));
                        categoryGrid.getChildAt(0).setTag(true);
                        selectedCategoryIds.add(Integer.valueOf(0));
                    }
                } else {
                    // Selecting any other cell also deselects the first cell, so 0 and specific
                    // ids do not stay in the list together.
                    categoryGrid.getChildAt(position).setBackgroundColor(Color.parseColor(getString(R.color.vector_back_gray)));
                    selectedCategoryIds.add(idItem);
                    categoryGrid.getChildAt(position).setTag(true);
                    categoryGrid.getChildAt(0).setBackgroundColor(Color.parseColor(getString(R.color.white)));
                    selectedCategoryIds.remove(Integer.valueOf(0));
                    categoryGrid.getChildAt(0).setTag(false);
                }

            }
        });

        btnSearchResult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // No category picked sends 0, the same value the first cell adds.
                if (selectedCategoryIds.isEmpty())
                    selectedCategoryIds.add(Integer.valueOf(0));

                // The language is re-read from preferences here rather than taken from the
                // language field, and listener is this activity (set in onCreate), whose getData
                // handles the JSONObject.
                getJsonAsync search = new getJsonAsync(SearchPageActivity.this, keywordEditText.getText().toString(), sortOrder, searchType, selectedCategoryIds, preferences.getString(languageKey, "en"),listener);
                search.execute();

            }
        });


    }

    /**
     * Starts the result screen only when "result" equals the string "success" and
     * response.companies is a non-empty array; an empty array shows the not-available message, any
     * other result value does nothing, and a missing key lands in the catch.
     */
    private void getjsonSearchResultFunc(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.get("result").equals("success")) {
                    if ((jsonObject.getJSONObject("response").getJSONArray("companies")).length() > 0) {
                        Intent in = new Intent(getApplicationContext(), searchPageResultActivity.class);
                        in.putExtra("jsonData", jsonObject.toString());
                        in.putExtra("product", isProduct);
                        startActivity(in);
                    } else
                        snackerBar(getString(R.string.name_of_company_not_available));
                    }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow setContentView, because each lookup needs the inflated search_activity layout;
     * it ends by attaching the click handlers.
     */
    private void initialUi() {
        keywordEditText = (EditText) findViewById(R.id.etxtkeyword);
        categoryGrid = (ExpandableHeightGridView) findViewById(R.id.gridVCategory);
        categoryGrid.setExpanded(true);
        companyButton = (Button) findViewById(R.id.btnCompany);
        productButton = (Button) findViewById(R.id.btnProduct);
        distanceButton = (Button) findViewById(R.id.btnDistance);
        popularButton = (Button) findViewById(R.id.btnPopular);
        btnSearchResult = (Button) findViewById(R.id.btnSearchResult);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        clickableObjectFunc();

    }

    private void snackerBar(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    public void BackPress(View view) {
        finish();
    }

    /**
     * Null data and an empty company list both end with the same not-available snackbar.
     */
    @Override
    public void getData(JSONObject data, Context context) {
        if(data!=null)
            getjsonSearchResultFunc(data);
        else
            snackerBar(getString(R.string.name_of_company_not_available));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only "fa" and "en" trigger setLanguages, and any other stored code skips the call; this
        // runs before setContentView so the language is applied before the layout is inflated.
        preferences = getSharedPreferences(preferencesFileName, MODE_PRIVATE);
        language = preferences.getString(languageKey, "en");
        if (language.equals("fa")) {
            base_navgtion_page.setLanguages("fa", getBaseContext());
        } else if (language.equals("en")) {
            base_navgtion_page.setLanguages("en", getBaseContext());
        }
        listener=this;
        setContentView(R.layout.search_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // The custom view fills the whole action bar, and its title is set to the search string.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View customNav = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        actionBar.setCustomView(customNav, params);

        TextView txtTitle = (TextView) customNav.findViewById(R.id.menuTxtvTitle);
        txtTitle.setText(getString(R.string.search));
        initialUi();

        Category objCategory = new Category(getApplicationContext());
        Cursor cCategory = objCategory.fetchCategory();

        ArrayList<CategoryItem> categoryItems = new ArrayList<>();
        // Reads the current row before advancing, so this relies on fetchCategory returning a
        // cursor already positioned on the first row; each row gives id_origin, both descriptions
        // and the image url.
        for (int i = 0; i < cCategory.getCount(); i++) {

            currentCategory = new CategoryItem(cCategory.getString(cCategory.getColumnIndex("id_origin")),
                    cCategory.getString(cCategory.getColumnIndex("desc_category_fa")),
                    cCategory.getString(cCategory.getColumnIndex("desc_category_en")),
                    cCategory.getString(cCategory.getColumnIndex("url_image")));
            categoryItems.add(currentCategory);
            cCategory.moveToNext();
        }
        // Closed once all rows are copied into CategoryItem objects, since the adapter receives
        // only the list.
        cCategory.close();

        SearchCategoryAdaptor categoryAdapter = new SearchCategoryAdaptor(SearchPageActivity.this, categoryItems);
        categoryGrid.setAdapter(categoryAdapter);
        listener=this;
    }


}
