/*
 * Shows a popup where the user confirms, and can adjust, where a vertex is exported as JSON.
 * askExport writes the suggested path into one static options object shared by all calls and opens
 * the popup. The popup fills its extras area through the class inspector, so the options fields
 * are editable. Pressing done serializes the vertex and writes it through Core.classExporter to
 * whatever path the options hold at that moment. On success it notifies the listener and shows a
 * toast. Because the options are static, a path edited in one popup remains until the next
 * askExport overwrites it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

import JAVARuntime.OutPFile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupWindow.PopupWindow;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.AbsListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class VertexExporter {
    private static VertexExporterOptions exporterOptions;
    /**
     * The class handed to the inspector so that it lists the fields of VertexExporterOptions.
     */
    private static Class extractClass = VertexExporterOptions.class;


    static {
        exporterOptions = new VertexExporterOptions();
    }

    public static void askExport(Vertex vertex, String absolutePath, Activity activity, VertexExporterListener listener){
        // Ensures a save location exists before the suggested path is written into it.
        if(exporterOptions.SaveLocation == null)exporterOptions.SaveLocation = new OutPFile();
        exporterOptions.SaveLocation.setFilePath(absolutePath);

        PopupWindow popupWindow = new PopupWindow(R.layout.vertex_exporter_options, activity);
        popupWindow.setListener(new Listener() {
            @Override
            public void onShow(View body, Context context) {
                final Button done = (Button) body.findViewById(R.id.done);
                final Button cancel = (Button) body.findViewById(R.id.cancel);

                setExtras((LinearLayout) body.findViewById(R.id.extras));

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final String vJson = vertex.toJson();
                        // Read when done is pressed, so a path edited in the popup replaces
                        // absolutePath.
                        final String buildPath = exporterOptions.SaveLocation.getFilePath();

                        // The listener and toast run only when the exporter reports success; the
                        // popup has already been dismissed in either case.
                        if (Core.classExporter.exportJson(buildPath, vJson, context)) {
                            listener.onExported(buildPath);
                            Toast.makeText(context, "Vertex saved successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onError(String error, Throwable throwable) {

            }

            private void setExtras(LinearLayout layout) {
                // Cleared first because refreshInspector calls this method again on the same
                // layout, and old entries would otherwise stay alongside the new ones.
                layout.removeAllViews();

                List<InsEntry> entryList = new LinkedList<>();
                // The inspector edits exporterOptions in place, and its refresh callback re-enters
                // setExtras to redraw the fields.
                final List<InsEntry> fields = ClassInspector.getInspector(extractClass, exporterOptions, activity, new AbsListener() {
                    @Override
                    public void refreshInspector() {
                        setExtras(layout);
                    }
                });
                entryList.addAll(fields);

                popupWindow.showEntries(entryList, layout);
            }
        });
        popupWindow.show();
    }

}
