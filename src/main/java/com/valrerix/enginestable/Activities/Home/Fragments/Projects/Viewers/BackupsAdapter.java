/*
 * Grid adapter that shows each backup file as a card with its name, size and a date part taken
 * from the file name. A popup menu on each card offers restore, export or delete. Restore unzips
 * the backup into the projects directory on a background thread and reports the outcome on the UI
 * thread, turning one dialog from a progress spinner into a success or error message. Export
 * shares the zip after a short delay, and Delete removes the file through Deletion and then drops
 * the row. The item list is held by reference, so adding or removing items here also changes the
 * caller's list.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Deletion;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.Task.DelayedRun;
import com.valrerix.enginestable.Utils.Task.DelayedRunListener;
import com.valrerix.enginestable.Utils.ZipC.Listener;
import com.valrerix.enginestable.Utils.ZipC.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupsAdapter extends ArrayAdapter {

    private Context context;
    private List<Backup> itens = new ArrayList<>();

    public BackupsAdapter(Context context, int resource, List<Backup> itens) {
        super(context, resource, itens);
        this.context = context;
        // Shares the list instance with ArrayAdapter; getCount is based on itens.
        this.itens = itens;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    /**
     * Inflates a new row on every call without reusing the recycled view. Tapping the row,
     * long-pressing it, or tapping the menu icon all open the same popup menu. A row whose
     * position is beyond itens is returned unpopulated.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowDataView = inflater.inflate(R.layout.project_single_v2, parent, false);

        if (rowDataView == null) {
            return rowDataView;
        }

        final View inside = (View) rowDataView.findViewById(R.id.toucharea);
        TextView projectName = (TextView) rowDataView.findViewById(R.id.tittle);
        final ImageView projectIcon = (ImageView) rowDataView.findViewById(R.id.thumb);
        final LinearLayout menu = rowDataView.findViewById(R.id.menu);
        final TextView date = rowDataView.findViewById(R.id.datet);
        final TextView desc = rowDataView.findViewById(R.id.desc);

        // Keeps get(position) in range.
        if (itens.size() <= position) {
            return rowDataView;
        }

        final Backup pack = itens.get(position);
        if (pack != null && projectName != null && projectIcon != null && inside != null) {
            inside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupDialog(menu, pack);
                }
            });
            inside.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupDialog(menu, pack);
                    return true;
                }
            });

            String title = pack.getTittle();

            // File.length() returns 0 for a missing file, so a vanished backup shows a zero size
            // instead of failing.
            final String fileSize = StringUtils.formatBytesSize(context, pack.getFile().length());
            String dateStr = "";
            // Splits the name on spaces. For "Game a b.zip", args has three parts, so "a b.zip"
            // goes through StringUtils.getFileName to become the date, and that result with its
            // leading space is removed from the title. A name with only one space has two parts,
            // so it keeps its full title and gets an empty date.
            if (pack.getTittle().contains(" ")) {
                String[] args = pack.getTittle().split(" ");
                if (args.length > 2) {
                    dateStr =StringUtils.getFileName(args[args.length - 2] + " " + args[args.length - 1],true);

                    title = pack.getTittle().replace(" " + dateStr, "");
                }
            }

            desc.setText("Backup file " + fileSize);
            date.setText(dateStr);

            // Every occurrence of FormatDictionaries.BACKUP is removed from the shown title.
            projectName.setText(title.replace(FormatDictionaries.BACKUP, ""));
            ImageUtils.setFromResources(projectIcon, R.drawable.backup_icon, context);

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupDialog(menu, pack);
                }
            });
        }

        return rowDataView;
    }

    /**
     * Builds a three-item PopupMenu anchored to the row's menu view and dispatches on the clicked
     * item's title. The titles compared below must exactly match the ones added here.
     */
    private void showPopupDialog(LinearLayout menu, final Backup pack) {
        PopupMenu popup = new PopupMenu(context , menu);

        popup.getMenu().add("Restore");
        popup.getMenu().add("Export");
        popup.getMenu().add("Delete");

        popup.setOnMenuItemClickListener(item -> {
            if (item.getTitle().equals("Restore")) {
                final SweetAlertDialog dialog = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE);
                dialog
                        .setTitleText("Restore this backup?")
                        .setContentText("If the project exists it will be override!!")
                        .setConfirmText("Yes")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Reuses the same dialog as a spinner with no buttons that cannot
                                // be cancelled while the unzip runs.
                                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                dialog.setTitleText("Restoring project")
                                        .setContentText("Please wait while we restore your project.")
                                        .show();
                                dialog.setCancelable(false);
                                dialog.setCancelText("");
                                dialog.setConfirmText("");
                                dialog.showCancelButton(false);
                                // Unzipping runs off the UI thread. Any exception counts as
                                // failure because finalUnziped stays false.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean finalUnziped = false;
                                        try {
                                            boolean unziped = ZipUtils.unpackZip(pack.getFile().getAbsolutePath(), Core.settingsController.editor.getProjectsDirectory(context), new Listener() {
                                                @Override
                                                public void onProgressChange(int progress, int max) {

                                                }
                                            });
                                            finalUnziped = unziped;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        final boolean finalUnziped1 = finalUnziped;
                                        // Dialog updates have to run on the UI thread, so the
                                        // result is posted through the activity held by
                                        // Main.pageToMainListener.
                                        Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (finalUnziped1) {
                                                    dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                                    dialog.setTitleText("Nice!")
                                                            .setContentText("Backup restored successfully.")
                                                            .show();
                                                    dialog.setCancelable(true);
                                                } else {
                                                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                                    dialog.setTitleText("Ops!")
                                                            .setContentText("Something went wrong.")
                                                            .show();
                                                    dialog.setCancelable(true);
                                                }

                                                dialog.showCancelButton(false);
                                                dialog.setConfirmText("Ok");
                                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        dialog.dismissWithAnimation();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setCancelText("Cancel")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialog.dismissWithAnimation();
                            }
                        })
                        .show();
            } else if (item.getTitle().equals("Export")) {
                final SweetAlertDialog dialog = new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("Compressing project")
                        .setContentText("Please wait while we export your project.")
                        .show();
                dialog.setCancelable(false);

                // DelayedRun calls shareFile after 300 ms, and the progress dialog stays up until
                // that share call returns.
                DelayedRun delayedRun = new DelayedRun();
                delayedRun.exec(300, new DelayedRunListener() {
                    @Override
                    public void run() {
                        final String extention = "zip";
                        final String appName = "Export backup";

                        // Rebuilds the path from the backups directory and the backup's name
                        // instead of using pack.getFile().
                        final String dest = Core.settingsController.editor.getBackupsDirectory(context) + "/" + pack.getTittle();

                        Core.eventListeners.shareFile(context, new File(dest), appName, extention);

                        dialog.dismissWithAnimation();
                    }
                });
             } else if (item.getTitle().equals("Delete")) {
                Deletion.askDeleteFile(context, pack.getFile().getAbsolutePath(), new com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Listener() {
                    @Override
                    public void onFileDeleted() {}

                    @Override
                    public void onSucess() {
                        // While itens is still the list BackupsViewer passed in, removing the row
                        // here also removes it from that viewer's static cache.
                        itens.remove(pack);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {}
                });
            }

            return true;
        });

        popup.show();

    }

    /**
     * With two or more items, the new one is inserted just before the last item; otherwise it goes
     * first. For example, [A, B, C] becomes [A, B, X, C] and [A] becomes [X, A].
     */
    public void addItem(Backup item) {
        if (itens != null && itens.size() >= 2) {
            this.itens.add(itens.size() - 1, item);
        } else {
            this.itens.add(0, item);
        }

        notifyDataSetChanged();
    }

    /**
     * An index at or past the end is ignored, but the grid is still told to refresh.
     */
    public void removeItem(int position) {
        if (itens.size() > position) {
            itens.remove(position);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears only the context reference and keeps the item list.
     */
    public void destroy() {
        this.context = null;
    }

    /**
     * Replaces itens by reference without touching ArrayAdapter's internal list, which is why
     * getCount and getView read itens.
     */
    public void setList(List<Backup> backups) {
        this.itens = backups;
        notifyDataSetChanged();
    }
}
