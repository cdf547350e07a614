/*
 * Stand-in for the MultiSelectDialog library (com.abdeveloper.library), which no registry serves.
 * NOT the real library: a small DialogFragment written for this project from its callers, with
 * only the members the project uses. It shows a title, one check box per MultiSelectModel and two
 * buttons. The positive button hands the checked ids and names (and the names joined by ", ") to
 * the submit listener when the count lies within the min/max limits; otherwise it says so and
 * stays open. The negative button, back or a tap outside calls onCancel().
 */
package com.abdeveloper.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends DialogFragment {

    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    private String title = "";
    private float titleSize = 20;
    private String positiveText = "OK";
    private String negativeText = "Cancel";
    private int minSelectionLimit = 1;
    private int maxSelectionLimit = Integer.MAX_VALUE;
    private final ArrayList<MultiSelectModel> models = new ArrayList<>();
    private SubmitCallbackListener submitCallbackListener;
    private final List<CheckBox> boxes = new ArrayList<>();
    private boolean submitted;

    public MultiSelectDialog() {
    }

    public MultiSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    public MultiSelectDialog titleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public MultiSelectDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public MultiSelectDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public MultiSelectDialog setMinSelectionLimit(int minSelectionLimit) {
        this.minSelectionLimit = minSelectionLimit;
        return this;
    }

    public MultiSelectDialog setMaxSelectionLimit(int maxSelectionLimit) {
        this.maxSelectionLimit = maxSelectionLimit;
        return this;
    }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) {
        models.clear();
        if (list != null) models.addAll(list);
        return this;
    }

    public MultiSelectDialog onSubmit(SubmitCallbackListener listener) {
        this.submitCallbackListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        root.addView(titleView);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        boxes.clear();
        for (MultiSelectModel model : models) {
            CheckBox box = new CheckBox(context);
            box.setText(model.name());
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked && checkedCount() > maxSelectionLimit) {
                    button.setChecked(false);
                    Toast.makeText(context, "You can select at most " + maxSelectionLimit, Toast.LENGTH_SHORT).show();
                }
            });
            boxes.add(box);
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button negative = new Button(context);
        negative.setText(negativeText);
        negative.setOnClickListener(v -> {
            dismiss();
        });
        Button positive = new Button(context);
        positive.setText(positiveText);
        positive.setOnClickListener(v -> submit(context));
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(root);
        return dialog;
    }

    private int checkedCount() {
        int count = 0;
        for (CheckBox box : boxes) if (box.isChecked()) count++;
        return count;
    }

    private void submit(Context context) {
        int count = checkedCount();
        if (count < minSelectionLimit) {
            Toast.makeText(context, "Select at least " + minSelectionLimit, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                ids.add(models.get(i).id());
                names.add(models.get(i).name());
            }
        }
        submitted = true;
        dismiss();
        if (submitCallbackListener != null) {
            submitCallbackListener.onSelected(ids, names, String.join(", ", names));
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!submitted && submitCallbackListener != null) submitCallbackListener.onCancel();
        submitted = false;
    }
}
