/*
 * Loads store packages from the server page by page and shows them in a horizontal list, whose
 * icons the user long-presses and drags onto the scene. The constructor requests the first page
 * for one fixed category. Each reply is parsed into StorePackage objects, filtered by id against
 * what the adapter already holds, and passed to the adapter, which is created on the first reply.
 * A scroll listener asks for the next page when the last visible item is near the end, and the
 * downloading and requested flags shared by the callbacks and the listener gate those requests.
 * When a drag ends on a package the current project has not recorded, a buy popup opens, and a
 * finished download is written into the target project's version file.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions.EmbedMP;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters.SearchAdapterEmbedMP;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PackageViewer;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.EmbedBuyComponentListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome.OnLongClick;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.Image;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.DownloadedPackage;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.ProjectVersion;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmbedMP {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter when it is created; its size drives both the request offset and the
     * scroll trigger.
     */
    private List<StorePackage> packages = new LinkedList<>();
    private SearchAdapterEmbedMP myAdapter;
    private Context context;
    private PopupDialog popupDialog;

    /**
     * downloading blocks a second request while one is in flight, and requested stops the scroll
     * listener from asking again. A reply with more than one package clears both flags, and a
     * request error clears both too. An empty reply leaves both set, so paging stops.
     */
    private boolean downloading, requested;
    /**
     * Sent as the "categories" field of every search request; createView sets it before the first
     * request.
     */
    private String searchingCategory = "";

    /**
     * Created in createAdapter and read by the scroll listener to find the last visible position.
     */
    private LinearLayoutManager layoutManager;

    private LinearLayout view;
    /**
     * Supplies the panel sizes and root view used by the drop popup, and the Activity used to
     * reach the UI thread.
     */
    private ToActivity toActivity;
    private LayoutInflater layoutInflater;

    /**
     * recyclerView and popupDialog must be assigned before createView runs, because that call
     * starts the first request, whose reply builds the adapter on recyclerView.
     */
    public EmbedMP(LinearLayout view, Context context, LayoutInflater layoutInflater, ToActivity toActivity) {
        this.view = view;
        this.context = context;
        this.toActivity = toActivity;
        this.layoutInflater = layoutInflater;

        recyclerView = view.findViewById(R.id.recyclerView);

        // Both callbacks are empty; the dialog is only passed on to the buy component built in the
        // drop popup.
        popupDialog = new PopupDialog(context, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });

        createView();
    }

    private void createView() {
        // Wraps the category id in parentheses, giving the string "(32)".
        searchingCategory = "(" + 32 + ")";
        downloadMore(context, false);
    }

    /**
     * Does nothing while a request is in flight; otherwise it sets downloading and posts one
     * search whose reply or error runs one of the callbacks below.
     */
    public void downloadMore(final Context context, final boolean calcProgress) {
        if (!downloading) {
            downloading = true;

            PostAsync searchPosts = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String s) {
                    // createList treats a null array as empty, so a reply without a usable
                    // packages array goes to the else branch below.
                    JSONArray packagesJson = Json.getArray(Json.stringToObject(s), "packages");

                    final List<StorePackage> storePackages = createList(packagesJson, context);
                    if (storePackages.size() > 0) {
                        addPosts(storePackages);
                    } else {
                        // downloading stays true here as well, so later calls to downloadMore
                        // return at once and the list stops growing.
                        requested = true;
                        Toast.makeText(context, "No more packages found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void processError(String e) {
                    // The offset comes from the package count, which did not change, so the next
                    // scroll near the end retries the same page.
                    downloading = false;
                    requested = false;
                }
            });

            // Double-brace initialization makes an anonymous HashMap subclass that keeps a
            // reference to this EmbedMP while the request holds the map.
            HashMap<String, String> sendData = new HashMap<String, String>() {{
                put("offset", EmbedMP.this.getOffsetValue() + "");
                put("text", "");
                put("categories", searchingCategory);
                put("publisher", "");
                put("sortby", "publishdate");
            }};
            // Token entries are merged after the search fields, so a token key with the same name
            // would replace that field.
            sendData.putAll(Core.settingsController.userController.getPostToken(context));

            searchPosts.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "search.php"), sendData, context));
        }

    }

    /**
     * Builds one StorePackage per array element, in array order; a null array gives an empty list.
     */
    private List<StorePackage> createList(JSONArray packs, Context context) {
        List<StorePackage> storePackages = new LinkedList<>();

        if (packs != null) {
            for (int i = 0; i < packs.length(); i++) {

                final JSONObject item = Json.getObjectFromArray(packs, i);//json atual

                JSONArray imagesJsonArray;

                // A missing or non-array "images" value is caught and becomes null, which
                // getImages turns into a null list.
                try {
                    imagesJsonArray = item.getJSONArray("images");
                } catch (JSONException e) {
                    e.printStackTrace();
                    imagesJsonArray = null;
                }

                final List<Image> imageListLocal = getImages(imagesJsonArray);

                // Each localized field passes its base value and its _pt value to MLString, and
                // the resulting string is stored.
                final StorePackage pack = new StorePackage(
                        Json.getValueFromObject(item, "pack_id"),
                        new MLString(Json.getValueFromObject(item, "name"), Json.getValueFromObject(item, "name_pt")).toString(),
                        Mathf.stringToInt(Json.getValueFromObject(item, "price_magiccoins")),
                        Mathf.stringToInt(Json.getValueFromObject(item, "price_acessusage_mc"), -1),
                        Json.getValueFromObject(item, "tags"),
                        Json.getValueFromObject(item, "download_quantity"),
                        Json.getValueFromObject(item, "created_at"),
                        new MLString(Json.getValueFromObject(item, "description"), Json.getValueFromObject(item, "description_pt")).toString(),
                        Json.getValueFromObject(item, "sent_by_user_id"),
                        Json.getValueFromObject(item, "sent_by_username"),
                        Json.getValueFromObject(item, "min_version"),
                        Json.getValueFromObject(item, "promotion"),
                        Json.getValueFromObject(item, "promotion_usageaccess")
                );

                // A null or empty image list is not assigned, so pack.imageList keeps the value
                // set by the constructor.
                if (imageListLocal != null && imageListLocal.size() > 0) {
                    pack.imageList = imageListLocal;
                }

                storePackages.add(pack);
            }
        }

        return storePackages;
    }

    /**
     * Drops packages whose id already appears among the adapter's items. For example, if the
     * adapter holds A and B and the reply brings A, C and D, only C and D are passed on. Null
     * packages are skipped only when the adapter already has items.
     */
    private void addPosts(List<StorePackage> newPost) {
        List<StorePackage> finalPacks = new LinkedList<>();

        if (myAdapter != null && myAdapter.getItens().size() > 0) {
            //Caso exista o adapter e o adapter ja tenha alguma coisa
            for (StorePackage pack : newPost) {
                if (pack != null) {
                    boolean jaTem = false;
                    for (StorePackage pack2 : myAdapter.getItens()) {
                        if (pack2 != null) {


                            if (pack.getId().equals(pack2.getId())) {
                                //Procura para ver se já tem esse post
                                jaTem = true;
                                break;
                            }
                        }
                    }

                    if (!jaTem) {
                        finalPacks.add(pack);
                    }
                }
            }
        } else {
            //Caso não exista o adapter ou o adapter não tenha itens
            finalPacks.addAll(newPost);
        }

        // The first reply creates the adapter here, which also installs the scroll listener and
        // the layout manager.
        SearchAdapterEmbedMP adp = getMyAdapter();
        if (adp != null) {
            adp.addPosts(finalPacks);
        }

        // The flags are cleared only for replies of two or more packages. A reply of exactly one
        // package is shown, but it leaves downloading set, so no further pages are requested.
        if (newPost.size() > 1) {
            downloading = false;
            requested = false;
        }
    }

    /**
     * Returns null for a null array; otherwise it returns the string form of each element and
     * skips any element that throws. An empty array gives an empty list.
     */
    private List<Image> getImages(JSONArray imagesJsonArray) {
        final List<Image> imageListLocal;

        if (imagesJsonArray != null) {
            imageListLocal = new ArrayList<>();

            for (int ii = 0; ii < imagesJsonArray.length(); ii++) {
                try {
                    imageListLocal.add(new Image(imagesJsonArray.get(ii).toString()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            imageListLocal = null;
        }
        return imageListLocal;
    }

    /**
     * Creates the adapter lazily; it stays null when context is null, so callers check the result.
     */
    public SearchAdapterEmbedMP getMyAdapter() {
        if (myAdapter == null) {
            createAdapter(context);
        }

        return myAdapter;
    }

    /**
     * Builds the adapter only once and only with a non-null context. A short click shows a hint,
     * and a long click starts dragging the package icon.
     */
    private void createAdapter(final Context context) {
        if (context != null && myAdapter == null) {
            myAdapter = new SearchAdapterEmbedMP(context, EmbedMP.this.getPackages(), R.layout.mp_single_pack_embed, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, new MLString("Hold on top of the package and drag to the scene", "Segure em cima do pacote e arraste para a cena").toString(), Toast.LENGTH_LONG).show();
                }
            }, new OnLongClick() {
                @Override
                public boolean clicked(View v, final StorePackage pack, final ImageView icon) {
                    // Empty clip data is used; the icon view itself is passed as the drag's local
                    // state.
                    icon.startDrag(ClipData.newPlainText("", ""),
                            new View.DragShadowBuilder(icon),
                            icon,
                            0);

                    icon.setVisibility(View.VISIBLE);
                    // The listener is attached after startDrag and removes itself at
                    // ACTION_DRAG_ENDED, so each long press installs a fresh one bound to that
                    // package.
                    icon.setOnDragListener(new View.OnDragListener() {
                        @Override
                        public boolean onDrag(View v, DragEvent event) {

                            // Only ACTION_DRAG_ENDED does work. Every path returns true, which
                            // keeps this listener receiving the events of the drag.
                            switch (event.getAction()) {
                                case DragEvent.ACTION_DRAG_ENDED:
                                    icon.setOnDragListener(null);
                                    float x = event.getX();
                                    x -= EmbedMP.this.toActivity.calculateLeftPanelSize();

                                    float y = event.getY();
                                    y -= EmbedMP.this.toActivity.calculateTopPanelSize();

                                    // The ownership check and the popup run only when requestLogin
                                    // returns true.
                                    if(Core.settingsController.userController.requestLogin(context)){


                                        boolean ownIt = false;

                                        // Scans the loaded project's recorded downloads for an
                                        // entry with this package id; the first match sets ownIt
                                        // and ends the scan.
                                        for (DownloadedPackage dPack : ProjectController.getVersionController().getProjectVersion().getDownloadedPackages()) {
                                            if (dPack != null && dPack.packID != null && dPack.packID.equals(pack.id)) {
                                                ownIt = true;

                                                boolean error = true;

                                                for (String f : dPack.usefulFiles) {

                                                    if (FormatDictionaries.formatMatch(StringUtils.getExtensionName(f), FormatDictionaries.OBJECT)) {
                                                        if (error) {
                                                            error = false;

                                                        }



                                                    }


                                                }


                                                break;
                                            }
                                        }

                                        // The buy popup opens only when no recorded download
                                        // matched.
                                        if (!ownIt) {


                                            final View packageView = layoutInflater.inflate(R.layout.embedmp_packageview, null);

                                            final PopupWindow attachmentPopup = new PopupWindow(context);
                                            // Focusable so the popup receives touches and can be
                                            // dismissed, and sized to its content.
                                            attachmentPopup.setFocusable(true);
                                            attachmentPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                                            attachmentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                            attachmentPopup.setContentView(packageView);
                                            // Placed at the raw drop coordinates relative to the
                                            // root view, not the panel-adjusted values computed
                                            // above.
                                            attachmentPopup.showAtLocation(EmbedMP.this.toActivity.getRootView(), Gravity.TOP | Gravity.LEFT, (int) event.getX(), (int) event.getY());

                                            // PackageViewer fills the inflated view; requestClose
                                            // dismisses this popup, and onDownloadPackage records
                                            // the package once its files are unzipped.
                                            PackageViewer.setBuyEmbedComponent(packageView, context, pack, new EmbedBuyComponentListener() {
                                                @Override
                                                public void requestClose() {
                                                    attachmentPopup.dismiss();
                                                }

                                                @Override
                                                public void onDownloadPackage(PackageUnzip pu) {
                                                    ArrayList<String> files = new ArrayList<>();

                                                    // Keeps only the unzipped files whose extension
                                                    // matches the OBJECT format dictionary; these are
                                                    // the files recorded with the package.
                                                    for (String f : pu.files) {

                                                        if (FormatDictionaries.formatMatch(StringUtils.getExtensionName(f), FormatDictionaries.OBJECT)) {
                                                            //Verifica se encontrou algum arquivo da lista de aceito para usar
                                                            files.add(f);
                                                        }

                                                    }

                                                    ProjectVersion version = null;

                                                    // For a project other than the loaded one, its
                                                    // version is read from that project's
                                                    // _EDITOR/pv.config. A read failure or null result
                                                    // gives a new ProjectVersion, so the file saved
                                                    // below then holds only this package.
                                                    if (!ProjectController.getLoadedProjectName().equals(pu.projectName)) {
                                                        try {
                                                            version = new Gson().fromJson(Core.classExporter.loadJsonFromRoot(ProjectController.getProjectLocation(pu.projectName, context) + "/_EDITOR/", "pv.config", context), ProjectVersion.class);

                                                        } catch (Exception e) {

                                                        }

                                                        if (version == null) {
                                                            version = new ProjectVersion();
                                                        }

                                                    } else {
                                                        // The loaded project's version is the one the
                                                        // ownership check reads, so a later drag of this
                                                        // package finds it at once.
                                                        version = ProjectController.getVersionController().getProjectVersion();
                                                    }
                                                    // Added without checking for an existing entry with
                                                    // the same id.
                                                    version.getDownloadedPackages().add(new DownloadedPackage(pu.packID, files));


                                                    // Repeats the earlier project check to choose
                                                    // between writing the other project's file and
                                                    // saving the loaded one.
                                                    if (!ProjectController.getLoadedProjectName().equals(pu.projectName)) {
                                                        //Salva o relatorio
                                                        //No projeto especifciado
                                                        try {
                                                            if (!Core.classExporter.exportJsonToRoot(ProjectController.getProjectLocation(pu.projectName, context) + "/_EDITOR/", "pv.config",
                                                                    Core.classExporter.getBuilder().toJson(version))) {
                                                                // A false return is turned into an exception so that
                                                                // the single catch reports both failure kinds.
                                                                throw new IOException("pv.config not written");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            // The toast is posted through runOnUiThread so it
                                                            // shows even when this callback runs off the main
                                                            // thread.
                                                            EmbedMP.this.toActivity.getActivity().runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    Toast.makeText(context, new MLString("Could not record the package in the project", "Não foi possível registrar o pacote no projeto").toString(), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }

                                                    } else {
                                                        //No projeto que estamos
                                                        ProjectController.getVersionController().savePVFile(context);
                                                    }


                                                    for (String f : files) {
                                                        FormatDictionaries.formatMatch(StringUtils.getExtensionName(f), FormatDictionaries.OBJECT);

                                                    }

                                                    // Redraws the list on the UI thread after the
                                                    // package is recorded.
                                                    EmbedMP.this.toActivity.getActivity().runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            if(EmbedMP.this.getMyAdapter() != null){
                                                                EmbedMP.this.getMyAdapter().notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, popupDialog);
                                        }

                                        return true;
                                    }




                                    return true;
                            }
                            return true;
                        }
                    });

                    // Returning true marks the long click as consumed.
                    return true;
                }
            });

            recyclerView.setAdapter(myAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A page is requested once two or fewer items remain past the last visible
                    // one. For example, with 10 packages and last visible position 8, 10 minus 8
                    // gives 2, which triggers a request.
                    final int proximoNumeros = 2;
                    int lastVisible = EmbedMP.this.layoutManager.findLastVisibleItemPosition();
                    final boolean isAbaixo;

                    final int restando = getPackages().size() - lastVisible;

                    if (restando <= proximoNumeros) {
                        isAbaixo = true;
                    } else {
                        isAbaixo = false;
                    }

                    // requested is set before calling downloadMore, so further scroll events do
                    // not request again until a reply of two or more packages, or an error, clears
                    // it.
                    if (getPackages().size() > 0 && isAbaixo && !EmbedMP.this.requested && !EmbedMP.this.downloading) {
                        EmbedMP.this.requested = true;
                        EmbedMP.this.downloadMore(context, true);
                    }
                }
            });

            // Assigned in the same call that adds the listener, so it is set before any scroll
            // callback reads it.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Recreates the list if it was set to null, so callers always get a list.
     */
    public List<StorePackage> getPackages() {
        if (packages == null) {
            packages = new LinkedList<>();
        }

        return packages;
    }

    /**
     * Passes 0 and the package count minus one to Mathf.clampMin; with no packages that difference
     * is -1.
     */
    public int getOffsetValue() {
        final int number = 0;
        final int sum = getPackages().size() - 1;

        return Mathf.clampMin(number, sum);
    }

    /**
     * Removing the scroll listeners stops scroll-driven paging, but a reply already in flight
     * still runs its callback.
     */
    public void destroy() {
        this.view = null;

        recyclerView.clearOnScrollListeners();
    }
}
