/*
 * Tracks one store package download and unpacks the finished archive into a project. The download
 * side fills the public fields, above all filepath, and doImport then runs on its own thread. That
 * thread unzips the archive into the project folder, deletes the archive and marks the download
 * Finished on both outcomes. On success it rescans project files when the target project is the
 * loaded one and notifies both listeners. On failure it sets error to 1 and calls onError on both
 * listeners. Because the listeners are called from that worker thread, any UI work they do must be
 * posted to the main thread.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

import android.content.Context;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.ImportListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.PackageDownloadListener;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Deletion;
import com.valrerix.enginestable.Core.Components.ProjectController.Extends.Deletion.Listener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;
import com.valrerix.enginestable.Utils.ZipC.ZipUtils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;

import java.io.File;

public class StorePackageDownload {
    public String packID, storeName, token, project;
    public String filename, filepath;
    public int progress;
    public Request fetchRequest;
    /**
     * doImport sets this to 1 when unzipping starts and to 2 when the import succeeds.
     */
    public int state = 0; //0 = loading    1 = ok    2 = final ok
    /**
     * Set to 1 only by the failed-import branch of doImport; downloadState still ends as Finished,
     * so readers must check this to tell success from failure.
     */
    public int error = 0;
    public long length, downloadedBytes;
    public int downloadPerc;
    public Download fetchDownload;
    public long requestID;
    public SnackMessage snackMessage;

    /**
     * doImport moves downloadState to Importing when unzipping starts and to Finished on both
     * outcomes.
     */
    public enum State {Waiting, Downloading, Importing, Finished}

    public State downloadState = State.Waiting;

    public PackageDownloadListener packageDownloadListener;

    public StorePackageDownload(String packID, String storeName, String token, String project, PackageDownloadListener listener) {
        this.packID = packID;
        this.storeName = storeName;
        this.token = token;
        this.project = project;
        this.packageDownloadListener = listener;
    }

    /**
     * Returns at once; all work happens on the new thread, so state, downloadState and error
     * change while callers may be reading them. filepath must already hold the downloaded archive
     * path.
     */
    public void doImport(Context context, ImportListener importListener) {
        new Thread() {

            @Override
            public void run() {

                PackageUnzip packageUnzip = null;
                state = 1;
                downloadState = StorePackageDownload.State.Importing;
                // Any exception here, including a null filepath or a failed unzip, is caught and
                // leaves packageUnzip null, which routes to the error branch below.
                try {
                    String packagePath = filepath;
                    File packageToUnzip = new File(packagePath);
                    File outputFolder = new File(ProjectController.getProjectLocation(project, context) + "/");
                    packageUnzip = (ZipUtils.unzipPackage(packageToUnzip, outputFolder, StorePackageDownload.this, context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An archive that unzips to zero files counts as a failure, the same as an
                // exception or a null result.
                if (packageUnzip != null && packageUnzip.files != null && packageUnzip.files.size() > 0) {


                    // The archive is deleted once extracted. The callback repeats the Finished
                    // marking, but the lines below set it without waiting for the deletion.
                    Deletion.deleteFile(filepath, new Listener() {
                        @Override
                        public void onSucess() {
                            state = 2;
                            downloadState = StorePackageDownload.State.Finished;
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFileDeleted() {

                        }
                    });

                    state = 2;
                    downloadState = StorePackageDownload.State.Finished;


                    // Only a package imported into the currently loaded project triggers the
                    // rescan of that project's files.
                    if (project.equals(ProjectController.getLoadedProjectName())) {
                        Core.jCompiler.searchProjectFiles();
                    }

                    if (importListener != null)
                        importListener.onSuccess();

                    if (packageDownloadListener != null)
                        packageDownloadListener.onSuccess(packageUnzip);
                } else {
                    // The archive is deleted on failure as well, so a failed package is not left
                    // on disk.
                    Deletion.deleteFile(filepath, new Listener() {
                        @Override
                        public void onSucess() {
                            state = 2;
                            downloadState = StorePackageDownload.State.Finished;
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFileDeleted() {

                        }
                    });

                    // downloadState is still Finished here, so anything waiting for the import
                    // stops waiting; error carries the failure.
                    error = 1;
                    downloadState = StorePackageDownload.State.Finished;
                    if (importListener != null)
                        importListener.onError();

                    if (packageDownloadListener != null)
                        packageDownloadListener.onError();
                }
            }
        }.start();
    }
}
