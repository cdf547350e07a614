/*
 * RecyclerView adapter that shows a flattened list of tree elements as indented rows. Each bind
 * connects the element back to the adapter through a small bridge object and its holder. It then
 * sets the name, a selection or striped background, and a text color from the element's
 * DrawInterface or the per-type default. Finally it sets the indent from the element's depth, an
 * open or close arrow, extra views, and click routing to TreeAdapterCallbacks. setSelected moves
 * the highlight by rebinding only the old and new rows. The data list is held by reference, and
 * only setData with needUpdate true tells the view to refresh.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras.ExtraEntry;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.List;

@SuppressWarnings("all")
public class TreeAdapter extends RecyclerView.Adapter<TreeViewHolder> {

    /**
     * Visible rows in display order; list positions are adapter positions.
     */
    private List<TreeElement> mData;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Indent added per depth level.
     */
    private int spaceSize = 0;
    /**
     * Row height passed to each extra entry when it draws.
     */
    private int elementHeight = 0;

    //Text colors of freshly created holders, per view type
    private final SparseArray<ColorStateList> defaultTextColors = new SparseArray<>();

    //Indicate which elements were clicked
    private TreeElement oldSelectedEElement;
    /**
     * Compared by reference during bind to pick the highlight color.
     */
    private TreeElement selectedElement;

    //Callbacks
    private TreeAdapterCallbacks callbacks;

    //Drawer appearances
    public final TextViewAppearance textViewAppearance = new TextViewAppearance();

    public TreeAdapter(List<TreeElement> data, Context context, TreeAdapterCallbacks callbacks) {
        mData = data;
        this.context = context;
        this.callbacks = callbacks;

        // Indent and row height both come from the same row dimension, so one depth level indents
        // by one row height.
        spaceSize = (int) context.getResources().getDimension(R.dimen.editor3d_v2_panel_row);
        elementHeight = (int) context.getResources().getDimension(R.dimen.editor3d_v2_panel_row);

        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
    }

    /**
     * Handed to every bound element. Both context and selection are read when called, so the
     * element always sees the current selection.
     */
    private final AdapterToTreeElement adapterToTreeElement = new AdapterToTreeElement() {
        @Override
        public void refresh(int position) {
            notifyItemChanged(position);
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public TreeElement getSelectedElement() {
            return selectedElement;
        }
    };

    @Override
    public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The first element of the requested type creates the holder, so every element that shares
        // a type must produce compatible holders.
        for (TreeElement eElement : mData) {
            if (eElement.getType() == viewType) {
                TreeViewHolder holder = eElement.newLeftHolder(context, parent, mInflater);
                // Records the holder's starting text colors per view type, so bind can restore
                // them on recycled holders when an element has no DrawInterface.
                defaultTextColors.put(viewType, holder.name.getTextColors());
                return holder;
            }
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public void onBindViewHolder(TreeViewHolder holder, int position) {
        final TreeElement eElement = mData.get(position);

        // These references are updated on every bind. Because holders are recycled, the holder an
        // element points to may later show a different row.
        eElement.adapterToTreeElement = adapterToTreeElement;
        eElement.treeViewHolder = holder;

        // Runs before the adapter's own setup, so anything it sets on the name text, background or
        // click listeners is overwritten below.
        eElement.onBindOnLeftPanel(context, holder);

        String name = eElement.getDisplayName();
        // A null name shows empty text, so a recycled holder never keeps the previous row's name.
        if (name != null) {
            holder.name.setText(name);
        } else {
            holder.name.setText("");
        }

        if (selectedElement == eElement) {
            ImageUtils.setBackgroundColorResource(holder.layout, context, R.color.editor3d_v2_panel_selected_elements);
        } else {
            // Stripes follow position: row 0 uses row_1, row 3 uses row_2.
            if (Mathf.isEven(position)) {
                ImageUtils.setBackgroundColorResource(holder.layout, context, R.color.editor3d_v2_panel_row_1);
            } else {
                ImageUtils.setBackgroundColorResource(holder.layout, context, R.color.editor3d_v2_panel_row_2);
            }
        }

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onClick(eElement);
            }
        });

        // The single appearance object is shared by every row, so its color is applied right away
        // before the next bind reuses it.
        if (eElement.drawInterface != null) {
            eElement.drawInterface.determineAppearance(eElement, context, textViewAppearance);
            holder.name.setTextColor(textViewAppearance.color);
        } else {
            // Without a DrawInterface the default color for the view type is restored, which
            // clears any custom color a recycled holder was carrying.
            holder.name.setTextColor(defaultTextColors.get(holder.getItemViewType()));
        }

        if (eElement.iconDrawer != null) {
            eElement.iconDrawer.draw(context, holder.icon, eElement);
        }

        //Set margin left
        ViewGroup.LayoutParams layoutParams = holder.leftSpace.getLayoutParams();
        // Indent equals the row size times the depth, e.g. a 24px row at depth 2 gives 48px; depth
        // 0 gives no indent.
        layoutParams.width = spaceSize * eElement.getDepth();
        holder.leftSpace.setLayoutParams(layoutParams);

        //Apply open/close image
        if (eElement.isHaveChildren()) {
            if (eElement.adapterData.open) {
                ImageUtils.setFromResources(holder.openClose, R.drawable.down_arrow, context);
            } else {
                ImageUtils.setFromResources(holder.openClose, R.drawable.left_arrow, context);
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.openCloseElement(eElement);
                }
            };

            holder.openClose.setOnClickListener(onClickListener);
            holder.icon.setOnClickListener(onClickListener);
            holder.leftSpace.setOnClickListener(onClickListener);
        } else {
            // Leaf rows get a transparent image, which replaces any arrow left from a recycled
            // holder, and those areas act like a click on the name.
            ImageUtils.setFromResources(holder.openClose, R.drawable.full_transparent_image, context);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.onClick(eElement);
                }
            };

            holder.openClose.setOnClickListener(onClickListener);
            holder.icon.setOnClickListener(onClickListener);
            holder.leftSpace.setOnClickListener(onClickListener);
        }

        //Extra items
        if (holder.extras != null) {
            // The container is emptied first so a recycled holder does not build up extras from
            // earlier rows. getExtrasList must not return null.
            holder.extras.removeAllViews();

            List<ExtraEntry> extraEntries = eElement.getExtrasList();
            if (!extraEntries.isEmpty()) {
                for (int i = 0; i < extraEntries.size(); i++) {
                    extraEntries.get(i).draw(mInflater, context, holder.extras, elementHeight);
                }
            }
        }

        if (holder.leftExtras != null) {
            holder.leftExtras.removeAllViews();

            List<ExtraEntry> leftEntries = eElement.getLeftExtrasList();
            if (!leftEntries.isEmpty()) {
                for (int i = 0; i < leftEntries.size(); i++) {
                    leftEntries.get(i).draw(mInflater, context, holder.leftExtras, elementHeight);
                }
            }
        }

        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // view's click when the finger is lifted.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callbacks.onLongClick(eElement, v);
                return false;
            }
        };

        if (holder.name != null) holder.name.setOnLongClickListener(onLongClickListener);
        if (holder.layout != null) holder.layout.setOnLongClickListener(onLongClickListener);
        if (holder.openClose != null) holder.openClose.setOnLongClickListener(onLongClickListener);
        if (holder.icon != null) holder.icon.setOnLongClickListener(onLongClickListener);
        if (holder.leftSpace != null) holder.leftSpace.setOnLongClickListener(onLongClickListener);
        if (holder.extras != null) holder.extras.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<TreeElement> getData() {
        return mData;
    }

    /**
     * Swaps the list without notifying, so the caller must refresh the adapter itself.
     */
    public void setData(List<TreeElement> mData) {
        this.mData = mData;
    }

    public void setData(List<TreeElement> mData, boolean needUpdate) {
        this.mData = mData;
        if (needUpdate) {
            // notifyDataSetChanged throws IllegalStateException while RecyclerView is computing a
            // layout or scrolling. Here that exception is printed and swallowed, so the new rows
            // may not show until the next notification.
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebinds the old and new rows, finding their positions with indexOf. Elements not in the list
     * (-1) are skipped, and passing null clears the highlight.
     */
    public void setSelected(TreeElement selected) {
        oldSelectedEElement = this.selectedElement;
        this.selectedElement = selected;

        if (oldSelectedEElement != null) {
            int position = mData.indexOf(oldSelectedEElement);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }

        if (this.selectedElement != null) {
            int position = mData.indexOf(this.selectedElement);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }

}
