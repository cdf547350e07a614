/*
 * Binds console log entries to RecyclerView rows, each row showing a tagged title, the full
 * message, a repeat count and a collapsible body. The adapter keeps a reference to the caller's
 * list, so the owner changes that list and then notifies the adapter. Tapping the arrow flips the
 * log's editor open flag and rebinds that row. Tapping anywhere else on a row passes its position
 * to an optional listener.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Console;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Core.Components.Console.Log;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.List;

public class ConsoleAdapter extends RecyclerView.Adapter<ConsoleAdapter.ViewHolder> {
    /**
     * This is the caller's list object, not a copy. getItemCount and onBindViewHolder read it
     * live, so the owner must notify the adapter after changing it.
     */
    private List<Log> logs;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    public ConsoleAdapter(Context context, List<Log> logs) {
        this.mInflater = LayoutInflater.from(context);
        this.logs = logs;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.console_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Log log = logs.get(position);
        if (log == null) return;

        // A title, when present, is shown after the tag in place of the message.
        if (log.tittle != null)
            holder.tittle.setText(log.tag + ": " + log.tittle);
        else if (log.message != null) {
            // The message is converted once for the title. For a 120-character message the title
            // gets characters 0 to 95, while the body below still shows all 120.
            String text = OHString.toString(log.message);
            // Title shows at most the first 96 characters of the message
            if (text.length() >= 96)
                text = text.substring(0, 96);

            holder.tittle.setText(log.tag + ": " + text);
        }
        holder.message.setText(OHString.toString(log.message));

        // The count badge appears only for 2 or more repeats. A quantity of 1 or 0 hides it.
        if (log.quantity > 1) {
            holder.quantity.setVisibility(View.VISIBLE);
            // Appending "" makes the int into text. Passing the bare int to setText would be read
            // as a resource id.
            holder.quantity.setText(log.quantity + "");
        } else
            holder.quantity.setVisibility(View.GONE);

        // The open state lives on the log's editor object, not on the row, so it survives
        // recycling and rebinding.
        if (log.getEditor().open) {
            ImageUtils.setFromResources(((ImageView) holder.open), R.drawable.down_arrow, context);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            ImageUtils.setFromResources(((ImageView) holder.open), R.drawable.left_arrow, context);
            holder.contentLayout.setVisibility(View.GONE);
        }

        // When the log has no color, the top bar falls back to the panel color resource.
        if (log.color != null) {
            ImageUtils.setColorFilter(holder.linearTopbar, context, log.color);
        } else
            ImageUtils.setColorFilter(holder.linearTopbar, context, R.color.interface_panel);

        // The listener is replaced on every bind. It captures the bind-time position and refreshes
        // the row at that index.
        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.getEditor().open = !log.getEditor().open;
                ConsoleAdapter.this.notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Caches the child views once per inflated row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tittle;
        TextView quantity;
        TextView message;
        LinearLayout linearTopbar;
        View open;
        View contentLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tittle = itemView.findViewById(R.id.name);
            quantity = itemView.findViewById(R.id.quantity);
            message = itemView.findViewById(R.id.message);
            open = itemView.findViewById(R.id.open);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            linearTopbar = itemView.findViewById(R.id.linearTopbar);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read from the holder at tap time, not at bind time.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * An index outside the list throws from the list itself.
     */
    Log getItem(int id) {
        return logs.get(id);
    }

    /**
     * Passing null makes row taps do nothing.
     */
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
