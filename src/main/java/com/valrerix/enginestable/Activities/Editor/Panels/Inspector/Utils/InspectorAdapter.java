package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the inspector: one card (R.layout.inspector_component) per
 * InspectorContainer. A card asking to be drawn again goes to the owner's InspectorInterface.
 */
public class InspectorAdapter extends RecyclerView.Adapter<InspectorAdapter.ViewHolder> {
    /**
     * The list the owner handed in (not a copy), so a card the owner replaces in it through
     * getItems() stays the one the owner's own list holds.
     */
    private List<InspectorContainer> items = new ArrayList<>();
    private final Context context;
    private final InspectorInterface inspectorInterface;
    private final LayoutInflater inflater;

    public InspectorAdapter(List<InspectorContainer> items, Context context, InspectorInterface inspectorInterface) {
        if (items != null) this.items = items;
        this.context = context;
        this.inspectorInterface = inspectorInterface;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inspector_component, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InspectorContainer container = items.get(position);
        holder.container = container;
        if (container == null || container.insComponent == null) return;
        InspectorController.drawComponent(holder.itemView, container.insComponent, inflater, position, context, new UpperCommunication() {
            @Override
            public void refresh(int drawerId) {
                int at = holder.getAdapterPosition();
                if (inspectorInterface != null && at != RecyclerView.NO_POSITION) inspectorInterface.refresh(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list the adapter draws; changing it in place needs a notify call.
     */
    public List<InspectorContainer> getItems() {
        return items;
    }

    /**
     * Replaces the cards; the dropped ones stop refreshing.
     */
    public void setItems(List<InspectorContainer> newItems) {
        for (InspectorContainer old : items) {
            if (old != null && (newItems == null || !newItems.contains(old))) old.destroy();
        }
        items = newItems != null ? newItems : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Drops every card without notifying.
     */
    public void clear() {
        for (InspectorContainer old : items) {
            if (old != null) old.destroy();
        }
        items.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public InspectorContainer container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
