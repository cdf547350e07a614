package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The NodeScript editor's block list (R.id.recyclerView of codeview_ns2). Every touch it sees,
 * intercepted or handled, is also reported to the NS2TouchEvents listener, which follows drags
 * over the delete area.
 */
public class NS2RecyclerView extends RecyclerView {
    private NS2TouchEvents ns2TouchEvents;

    public NS2RecyclerView(Context context) {
        super(context);
    }

    public NS2RecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NS2RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNs2TouchEvents(NS2TouchEvents ns2TouchEvents) {
        this.ns2TouchEvents = ns2TouchEvents;
    }

    public NS2TouchEvents getNs2TouchEvents() {
        return ns2TouchEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (ns2TouchEvents != null) ns2TouchEvents.onInterceptTouchEvent(e);
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (ns2TouchEvents != null) ns2TouchEvents.onTouchEvent(e);
        return super.onTouchEvent(e);
    }
}
