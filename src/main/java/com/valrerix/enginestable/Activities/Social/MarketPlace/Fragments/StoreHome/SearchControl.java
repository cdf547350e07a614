/*
 * Wires up the marketplace store's top search bar: it finds the query fields, the sort radio
 * buttons and the category filter views inside the given layout, and attaches click and checked
 * listeners to them. Pressing the search button reads the current field values into a Params and
 * passes it to SearchController.startSearch. A category list from the backend is parsed into
 * StoreCategorie objects, linked into a parent/child tree, and drawn as nested expandable rows
 * with checkboxes. The master enablecategories checkbox and each row checkbox keep each other in
 * step. All view fields are null until the constructor's call to workSearchbar has run.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.github.florent37.expansionpanel.ExpansionHeader;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreCategorie;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchControl {
    /* Views */
    private TextInputEditText searchtext, searchpublisher;
    private CheckBox enablecategories;
    private RadioButton downloads, downloadsinverse, publishdate, publishdateinverse, price, priceinverse;
    private ExpansionHeader categoriesHeader, sortbyHeader;
    private LinearLayout categoriesContent, topbarContent;
    /* Data */
    private List<StoreCategorie> categories = new LinkedList<>();
    /**
     * Only the root categories, those whose parent is "-1"; they are the entry points for drawing
     * the tree and the only entries checked when deciding whether the master checkbox may turn
     * off.
     */
    private List<StoreCategorie> DepthLevelCategories = new LinkedList<>();

    /* Other */
    private Context context;
    /**
     * May be null; the methods here test it before showing progress, dismissing or showing errors.
     */
    private PopupDialog popupDialog;


    /**
     * Binds views at once, so topbarContent must already contain every id looked up in
     * workSearchbar, or the first use of a missing view throws.
     */
    public SearchControl(Context context, LinearLayout topbarContent, PopupDialog popupDialog) {
        this.context = context;
        this.topbarContent = topbarContent;
        this.popupDialog = popupDialog;
        workSearchbar(topbarContent);
    }

    /**
     * The parameter shadows the field of the same name; both refer to the same layout when called
     * from the constructor.
     */
    private void workSearchbar(View topbarContent) {
        LinearLayout filtercontent = (LinearLayout) topbarContent.findViewById(R.id.filtercontent);
        filtercontent.setVisibility(View.GONE);
        publishdate = (RadioButton) topbarContent.findViewById(R.id.publishdate);
        publishdateinverse = (RadioButton) topbarContent.findViewById(R.id.publishdateinverse);
        price = (RadioButton) topbarContent.findViewById(R.id.price);
        priceinverse = (RadioButton) topbarContent.findViewById(R.id.priceinverse);
        downloads = (RadioButton) topbarContent.findViewById(R.id.downloads);
        downloadsinverse = (RadioButton) topbarContent.findViewById(R.id.downloadsinverse);
        categoriesHeader = (ExpansionHeader) topbarContent.findViewById(R.id.categoriesHeader);
        sortbyHeader = (ExpansionHeader) topbarContent.findViewById(R.id.sortbyHeader);
        categoriesContent = (LinearLayout) topbarContent.findViewById(R.id.categoriesContent);
        enablecategories = (CheckBox) topbarContent.findViewById(R.id.enablecategories);
        // Unchecking the master box clears every category, both the row checkbox and the model
        // flag; checking it leaves the rows as they are.
        enablecategories.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && categories != null) {
                    for (StoreCategorie c : categories) {
                        // Caught per entry so one failing category does not stop the rest of the
                        // loop from being cleared.
                        try {
                            c.getCheckButton().setChecked(isChecked);
                            c.setChecked(isChecked);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        /* Filter toggle */
        searchtext = (TextInputEditText) topbarContent.findViewById(R.id.searchtext);
        searchpublisher = (TextInputEditText) topbarContent.findViewById(R.id.searchpublisher);
        LinearLayout openfilter = (LinearLayout) topbarContent.findViewById(R.id.openfilter);
        ImageView openfiltericon = (ImageView) topbarContent.findViewById(R.id.openfiltericon);
        // The filter panel starts hidden; each tap flips its visibility and swaps the arrow icon
        // between down (open) and right (closed).
        openfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtercontent.getVisibility() != View.VISIBLE) {
                    ImageUtils.setFromResources(openfiltericon, R.drawable.down_arrow_full, context);
                    filtercontent.setVisibility(View.VISIBLE);
                    // Runs on every opening, so the categories header is hidden again each time
                    // the panel is shown.
                    openFilterBar();
                } else {
                    ImageUtils.setFromResources(openfiltericon, R.drawable.rigth_arrow_full, context);
                    filtercontent.setVisibility(View.GONE);
                }
            }
        });
        /* DoSearch */
        ((ImageView) topbarContent.findViewById(R.id.gosearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time, in the order query text, publisher, categories
                // string, sort key.
                SearchController.startSearch(context,
                        new Params(
                                searchtext.getText().toString(),
                                searchpublisher.getText().toString(),
                                getCategoriesString(),
                                getSortByText()
                        )
                );
            }
        });
    }

    /**
     * Clears focus from the main query field only; the publisher field is left as it is.
     */
    public void lostFocus() {
        searchtext.clearFocus();
    }

    private void openFilterBar() {
        categoriesHeader.setVisibility(View.GONE);
    }

    /**
     * The first checked button in this fixed order wins, so if both price and downloads were
     * somehow checked the result is "price"; with nothing checked it returns an empty string.
     */
    private String getSortByText() {
        if (publishdate.isChecked()) {
            return "publishdate";
        } else if (publishdateinverse.isChecked()) {
            return "publishdateinverse";
        } else if (price.isChecked()) {
            return "price";
        } else if (priceinverse.isChecked()) {
            return "priceinverse";
        } else if (downloads.isChecked()) {
            return "downloads";
        } else if (downloadsinverse.isChecked()) {
            return "downloadsinverse";
        }
        return "";
    }

    private String getCategoriesString() {
        return "";
    }


    //////////////////////////////////////////////////////// Categories

    private void downloadCategories(Context context) {
        // Success parses the "categories" array from the response and builds the tree; failure
        // goes to PostUtils.checkError, and this class's own message is shown only when that call
        // does not return 1.
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                System.out.println(output);
                JSONObject jsonObject = Json.stringToObject(output);
                JSONArray list = Json.getArray(jsonObject, "categories");
                createCategoryList(list, context);
            }

            @Override
            public void processError(String output) {
                System.out.println("ERROR: " + output);
                int errorReturn = PostUtils.checkError(output, context, popupDialog);
                if (errorReturn != 1) errorReturn(output);
            }
        });

        HashMap<String, String> params = new HashMap<String, String>() {
        };
        // The user's post token entries are the only parameters sent with the request.
        params.putAll(Core.settingsController.userController.getPostToken(context));

        String url = Core.settingsController.serverPreferences.getUrl(
                "backend/view/packageStore/merchant/",
                "getCategories.php"
        );

        postAsync.execute(new PostParameters(
                url,
                params,
                context
        ));

        // The progress dialog is dismissed by createCategoryList once a successful response has
        // been processed.
        if (popupDialog != null)
            popupDialog.showProgress("Going on!", "Loading categories, please wait");
    }

    /**
     * Parses the error body and picks the dialog text: error_code "0x0005" shows the
     * invalid-credentials message, and any other code shows the generic server error. With no
     * dialog it does nothing beyond parsing.
     */
    private void errorReturn(String errorResult) {
        JSONObject jsonObject = Json.stringToObject(errorResult);
        String error_code = Json.getValueFromObject(jsonObject, "error_code");
        if (popupDialog == null) return;
        if (error_code.equals("0x0005")) {
            popupDialog.showError("Ops!",
                    "Invalid credentials",
                    "Got it");
        } else {
            popupDialog.showError("Sorry",
                    "Our server returned unknown error",
                    "Got it");
        }
    }

    /**
     * Both lists are rebuilt from scratch, so a null array leaves them empty and still dismisses
     * the dialog. Each entry's English and Portuguese names are wrapped in an MLString, and its
     * toString result is stored as the category name.
     */
    private void createCategoryList(JSONArray list, Context context) {
        categories = new LinkedList<>();
        DepthLevelCategories = new LinkedList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject categoryJson = Json.getObjectFromArray(list, i);
                // Entries whose "error" value is "zero" are skipped rather than turned into
                // categories.
                if (Json.getValueFromObject(categoryJson, "error").equals("zero")) continue;
                StoreCategorie c = new StoreCategorie(
                        Json.getValueFromObject(categoryJson, "id"),
                        new MLString(
                                Json.getValueFromObject(categoryJson, "en_name"),
                                Json.getValueFromObject(categoryJson, "pt_name")
                        ).toString(),
                        Json.getValueFromObject(categoryJson, "parent"),
                        Json.getValueFromObject(categoryJson, "order_index")
                );
                categories.add(c);
            }
        }
        generateChildrensCategories();
        constructCategories(DepthLevelCategories, 0);
        if (popupDialog != null) popupDialog.dimiss();
    }

    /**
     * Two passes over the flat list. The first attaches each non-root to the first category whose
     * id equals its parent id; the break stops a duplicate id from adopting it twice. The second
     * collects the roots. Example: A(id 1, parent -1), B(id 2, parent 1), C(id 3, parent 2) gives
     * roots [A], A's children [B] and B's children [C]. A category whose parent id matches nothing
     * is neither a root nor a child, so it is never drawn.
     */
    private void generateChildrensCategories() {
        for (StoreCategorie c : categories) {
            if (!c.getParent().equals("-1")) {
                for (StoreCategorie cR : categories) {
                    if (cR.getId().equals(c.getParent())) {
                        cR.getChildrens().add(c);
                        c.setParentClass(cR);
                        break;
                    }
                }
            }
        }
        for (StoreCategorie c : categories) {
            if (c.getParent().equals("-1")) {
                c.setParentClass(null);
                DepthLevelCategories.add(c);
            }
        }
    }

    /**
     * Appends one full-width row per root; the deeper levels are built recursively inside
     * createCategory.
     */
    private void constructCategories(List<StoreCategorie> self, int depth) {
        //Add current
        for (StoreCategorie c : self) {
            LinearLayout categoryLayoutFrame = createCategory(c);
            categoriesContent.addView(categoryLayoutFrame);
            categoryLayoutFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        categoriesContent.invalidate();
    }

    /**
     * Returns a vertical layout holding a header row (checkbox and name). When the category has
     * children, the layout also holds an expansion area with the child rows, built recursively.
     */
    private LinearLayout createCategory(final StoreCategorie category) {
        /* Add Category */
        ExpansionHeader header = new ExpansionHeader(context);
        header.setToggleOnClick(true);
        LinearLayout headerInside = new LinearLayout(context);
        headerInside.setOrientation(LinearLayout.HORIZONTAL);
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText("");
        checkBox.setButtonTintList(AppCompatResources.getColorStateList(context, R.color.interface_text_color));
        headerInside.addView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking any row turns the master box on. Unchecking turns it off only if no
                // root category is still checked; child flags are not consulted.
                category.setCheckedQuick(isChecked);
                if (isChecked) enablecategories.setChecked(true);
                else {
                    for (StoreCategorie c : DepthLevelCategories) {
                        if (c.isChecked()) return;
                    }
                    enablecategories.setChecked(false);
                }
            }
        });
        // Stored on the category so the master checkbox listener can uncheck this row later.
        category.setCheckButton(checkBox);
        final TextView categoryTextView = new TextView(context);
        categoryTextView.setTextColor(context.getResources().getColor(R.color.interface_text_color));
        categoryTextView.setText(category.getName());
        headerInside.addView(categoryTextView);
        // Only leaf rows toggle their checkbox when the name is tapped; rows with children leave
        // taps to the header, which is set to toggle expansion on click.
        if (category.getChildrens().size() == 0) {
            categoryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        header.addView(headerInside);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(header);
        header.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        /// Add childrens if exists
        if (category.getChildrens().size() > 0) {
            // A right-aligned, vertically centred indicator is added only when there are children
            // and is registered as the header's expansion indicator.
            ImageView indicator = new ImageView(context);
            ImageUtils.setFromResources(indicator,
                    R.drawable.ic_expansion_header_indicator_grey_24dp,
                    context
            );
            indicator.setAdjustViewBounds(true);
            header.addView(indicator);
            header.setExpansionHeaderIndicator(indicator);
            indicator.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
            ((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            ExpansionLayout expansionLayout = new ExpansionLayout(context);
            LinearLayout childrensLL = new LinearLayout(context);
            childrensLL.setOrientation(LinearLayout.VERTICAL);
            for (StoreCategorie child : category.getChildrens()) {
                LinearLayout categoryLayoutFrame = createCategory(child);
                childrensLL.addView(categoryLayoutFrame);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins nest, so each level adds 16dp: a grandchild row sits 32dp in from its
                // root row.
                params.leftMargin = Mathf.dpToPx(16, context);
                categoryLayoutFrame.setLayoutParams(params);
            }
            childrensLL.invalidate();
            expansionLayout.addView(childrensLL);
            expansionLayout.invalidate();
            childrensLL.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            // Linking the header to this layout lets a tap on the header expand or collapse the
            // child rows.
            header.setExpansionLayout(expansionLayout);
            linearLayout.addView(expansionLayout);
            expansionLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        return linearLayout;
    }

}
