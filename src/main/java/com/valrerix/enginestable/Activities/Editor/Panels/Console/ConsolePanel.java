/*
 * Editor panel that lists the global Console's logs newest first and shows their count. Log
 * capture follows the panel's visibility on each engine update and is switched off on detach. Once
 * per second while visible, the panel rebuilds its own list from the Console when the counts
 * differ. The adapter is created lazily on the first non-empty fill. onAttach must run before any
 * refresh, because it sets the views that refresh writes to.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Console;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.Console.Log;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class ConsolePanel extends EditorPanel {

    private RecyclerView recyclerView;
    private ConsoleAdapter adapter;
    private TextView countView;
    private View clearButton;

    /**
     * The adapter reads this list directly. It is cleared and refilled in place, so the adapter's
     * reference stays valid.
     */
    private final List<Log> visibleLogs;

    { visibleLogs = new LinkedList<>(); }

    public ConsolePanel() {
        super(null, "Console");
    }

    @Override
    public void engineUpdate(EngineUpdateData data) {
        super.engineUpdate(data);
        // The Console captures logs only while this panel is visible.
        Console.setCaptureLogs(isVisible());
    }

    @Override
    public void visibleOncePerSecond() {
        updateValues();
    }

    private void updateValues() {
        // An empty console clears the list and shows 0. The adapter is notified if it exists but
        // is never created here.
        if (Console.isEmpty()) {
            visibleLogs.clear();
            countView.setText("0");
            if (adapter != null)
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return;
        }
        // Changes are detected by count only. With 5 logs listed and 5 in the console, nothing is
        // rebuilt.
        if (visibleLogs.size() == Console.logsCount())
            return;

        // Newest logs first
        visibleLogs.clear();
        // Walks from the last index down to 0, so 3 logs are added in the order 2, 1, 0. Entries
        // that throw or are null are skipped, which leaves the list shorter and causes a rebuild
        // on the next tick.
        for (int i = Console.logsCount() - 1; i >= 0; i--) {
            Log log = null;
            try {
                log = Console.logAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (log == null)
                continue;

            visibleLogs.add(log);
        }

        // The first non-empty fill sets a layout manager without predictive animations and binds
        // the adapter to visibleLogs.
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            });
            adapter = new ConsoleAdapter(activity, visibleLogs);
            recyclerView.setAdapter(adapter);
        } else
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        countView.setText(visibleLogs.size() + "");
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.console_panel, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Resetting both means the new view's RecyclerView gets a fresh adapter on the next fill.
        adapter = null;
        visibleLogs.clear();
        countView = view.findViewById(R.id.count);
        clearButton = view.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Console.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refreshes at once after clearing instead of waiting for the once-per-second
                // tick.
                updateValues();
            }
        });

        updateValues();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Console.setCaptureLogs(false);
    }

    @Override
    public EditorPanel copy() {
        // The copy carries no logs or views; it fills itself after attaching.
        return new ConsolePanel();
    }
}
