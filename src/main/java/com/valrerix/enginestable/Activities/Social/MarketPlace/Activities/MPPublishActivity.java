/*
 * Lets a permitted seller publish an exported package to the marketplace. createView checks
 * permission and binds the form, then workViews restores earlier input, wires the send button and
 * image pickers, starts the category download and builds the package list. Callers can set the
 * static force fields and requestListener before launch to lock the package, category or images
 * and to hear the outcome; exit resets them. On send, the input is saved to the static last-used
 * fields and checked by verify. The getters, the thumbnail, the media list and the checked
 * categories then go to StoreCore as a PackageUpload, whose listener shows a success or error
 * dialog. Categories come from a server call as a flat list, are linked into a tree and drawn as
 * indented check boxes.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Social.Community.Core.PendingMediaUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.PackageUpload;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.PackageUploadListener;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreCategorie;
import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.StoreCore;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout, context, popupDialog and exit used below come from SocialActivity, whose constructor
 * receives the layout and a text.
 */
public class MPPublishActivity extends SocialActivity {

    /**
     * Static so typed input outlives this screen within the process: the send tap writes all five
     * fields, and workViews writes them back into the form on the next open.
     */
    public static String lastUsedENTittle;
    public static String lastUsedPTTittle;
    public static String lastUsedDescEN;
    public static String lastUsedDescPT;
    public static String lastUsedPrice;

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to send a picked
     * image to addMedia or to setThumb.
     */
    private static final int GALLERY_PICK = 9998;
    private static final int GALLERY_PICK_THUMB = 9999;
    private TextInputEditText textEditPrice;
    private TextInputEditText textEditTittle;
    private TextInputEditText textEditTittlePT;
    private TextInputEditText textEdit;
    private TextInputEditText textEditPT;
    private TextView username;
    private TextView send;
    private LinearLayout ptLayout;
    /**
     * If set before launch, constructPackages shows only the exported package with exactly this
     * name, checked and locked; exit clears it.
     */
    public static String forceSelectedPackage;
    private RadioGroup packageGroup;
    private LinearLayout categoriesContent;
    /**
     * -999 means no forced parent. Any other value is sent as "parent" in the category request and
     * restricts the top level to the category with that id, shown pre-checked and locked.
     */
    public static int forceChildCategoriesFrom = -999;
    /**
     * Gets onUploaded, onError or onCanceled. It is set to null after each report, so one screen
     * reports at most once.
     */
    public static RequestListener requestListener;
    /**
     * Image file paths. When set, both pickers are hidden, the first path becomes the thumbnail,
     * and long-press removal is not attached.
     */
    public static String[] forcedImages;

    /**
     * Upper bound on mediaList; addMedia hides the add button once the list reaches it.
     */
    private static final int MAX_MEDIA = 8;
    /**
     * Picked gallery images other than the thumbnail, in pick order; verify requires at least one
     * and PackageUpload receives the list.
     */
    private List<PendingMediaUpload> mediaList = new LinkedList<>();
    private LinearLayout mediaContent;
    private LinearLayout thumbContent;
    private View mediaContentBases;
    private View thumbContentBases;
    private View addMedia;
    private View addThumb;
    private TextView mediaTittle;
    /**
     * Exported package files; the chosen one has its extra set to Boolean true, which is what
     * getPackage searches for.
     */
    private List<PFile> packagesList;

    /**
     * Null until a thumbnail is picked; while it is set, setThumb builds nothing new and verify
     * lets the thumbnail check pass.
     */
    private PendingMediaUpload thumbMedia;

    public MPPublishActivity() {
        super(R.layout.activity_marketplace_publish, "Without publishing!");
        // The exit popup starts off and is turned on in workViews only once the English
        // description field is tapped.
        this.restartWhenChangeOrientation = false;
        this.allowExitPopup = false;
    }

    @Override
    public void createView(View rootView, Bundle savedInstanceBundle) {
        super.createView(rootView, savedInstanceBundle);

        // The base topbar is hidden, and the title and back button are redirected to views inside
        // this layout.
        super.overrideTopbarTittleTextView((TextView) rootView.findViewById(R.id.tittleTopbar2));
        super.overrideTopbarBackbutton(rootView.findViewById(R.id.backTopbar2));
        super.setTittle(new MLString("Publish package", "Publicar pacote").toString());
        super.setTopbarVisibility(false);

        // Users pass only if their admin string contains "MPSeller" or they are Plus. Otherwise
        // the screen exits before any view is bound, and the return keeps workViews from running
        // on unbound fields.
        if (!Core.settingsController.userController.getAdm().contains("MPSeller") && !Core.settingsController.userController.isPlus()) {
            Toast.makeText(context, "No permission to sell packages", Toast.LENGTH_SHORT).show();
            exit();
            return;
        }

        // A fresh list on each view creation, so media picked for an earlier view do not carry
        // over.
        mediaList = new LinkedList<>();


        textEditPrice = rootView.findViewById(R.id.textedit_price);
        textEditTittle = rootView.findViewById(R.id.textedit_tittle);
        textEditTittlePT = rootView.findViewById(R.id.textedit_tittle_pt);

        textEdit = rootView.findViewById(R.id.textedit);
        textEditPT = rootView.findViewById(R.id.textedit_pt);

        username = rootView.findViewById(R.id.username);
        send = rootView.findViewById(R.id.send);
        addMedia = rootView.findViewById(R.id.addmedia);
        addThumb = rootView.findViewById(R.id.addThumb);
        mediaContent = rootView.findViewById(R.id.mediaContent);
        thumbContent = rootView.findViewById(R.id.thumbContent);
        mediaContentBases = rootView.findViewById(R.id.openpost2);
        thumbContentBases = rootView.findViewById(R.id.thumbContentBases);
        mediaTittle = rootView.findViewById(R.id.medaTittle);
        ptLayout = rootView.findViewById(R.id.pt_layout);
        categoriesContent = rootView.findViewById(R.id.categoriesContent);
        packageGroup = rootView.findViewById(R.id.packageGroup);


        // Every field above must be bound first, because workViews writes into them right away.
        workViews();
    }

    /**
     * Order matters: constructPackages has to fill packagesList before a send tap, because
     * verify's call to getPackage iterates it. The category views appear later, when the download
     * finishes.
     */
    private void workViews() {
        if(lastUsedENTittle != null)
            textEditTittle.setText(lastUsedENTittle);

        if(lastUsedPTTittle != null)
            textEditTittlePT.setText(lastUsedPTTittle);

        if(lastUsedDescEN != null)
            textEdit.setText(lastUsedDescEN);

        if(lastUsedDescPT != null)
            textEditPT.setText(lastUsedDescPT);

        if(lastUsedPrice != null)
            textEditPrice.setText(lastUsedPrice);

        // This is the one place the exit popup gets turned on.
        textEdit.setOnClickListener(view -> MPPublishActivity.this.allowExitPopup = true);

        username.setText(Core.settingsController.userController.getUsername());
        send.setOnClickListener(view -> {
            // Input is saved before validation, so even a rejected attempt is restored on the next
            // open. Any exception is swallowed so saving never stops the send.
            try{
                lastUsedENTittle = textEditTittle.getText().toString();
                lastUsedPTTittle = textEditTittlePT.getText().toString();
                lastUsedDescEN = textEdit.getText().toString();
                lastUsedDescPT = textEditPT.getText().toString();
                lastUsedPrice = textEditPrice.getText().toString();
            }catch (Exception e){

            }

            // verify shows its own toast for the first check that fails, so nothing more is needed
            // on false.
            if (verify()) {


                // getPackage is non-null here because verify has just checked it; the price passed
                // is the same integer that verify accepted.
                StoreCore.addPackageUpload(
                        new PackageUpload(
                                getTittle(),
                                getTittlePT(),
                                getText(),
                                getTextPt(),
                                getCategories(),
                                getPackage().toFile(),
                                thumbMedia, mediaList,
                                getPrice(),
                                new PackageUploadListener() {
                                    @Override
                                    public void onSucess() {

                                        // Confirming and cancelling both report onUploaded and
                                        // then leave the screen.
                                        SweetAlertDialog popupDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                        popupDialog.setTitle("Nice!");
                                        popupDialog.setContentText("Success, wait approval");
                                        popupDialog.setConfirmText("Quit");
                                        popupDialog.setConfirmClickListener(sweetAlertDialog -> {
                                            popupDialog.dismissWithAnimation();
                                            if (requestListener != null)
                                                requestListener.onUploaded();
                                            // The listener is cleared before exit, so exit does
                                            // not also send onCanceled to it.
                                            requestListener = null;
                                            exit();
                                        });
                                        popupDialog.setOnCancelListener(dialogInterface -> {
                                            if (requestListener != null)
                                                requestListener.onUploaded();
                                            requestListener = null;
                                            exit();
                                        });
                                        // If showing the dialog throws, the error is only logged
                                        // and the success is not reported to the listener.
                                        try {
                                            popupDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(String cause) {
                                        // Here only the confirm button reports onError and exits.
                                        SweetAlertDialog popupDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                        popupDialog.setTitle("Ops!");
                                        popupDialog.setContentText(cause);
                                        popupDialog.setConfirmText("Quit");
                                        popupDialog.setConfirmClickListener(sweetAlertDialog -> {
                                            popupDialog.dismissWithAnimation();
                                            if (requestListener != null)
                                                requestListener.onError();
                                            requestListener = null;
                                            exit();
                                        });
                                        popupDialog.show();
                                    }
                                }),
                        context);

                // Send is hidden once the upload is queued, so the same package cannot be handed
                // over twice while waiting.
                send.setVisibility(View.GONE);
                Toast.makeText(context, "Wait answer...", Toast.LENGTH_SHORT).show();
            }
        });


        // Without forced images, each add button opens the gallery with its own request code.
        if(forcedImages == null){
            addMedia.setOnClickListener(view -> openGalleryPicking(GALLERY_PICK));

            addThumb.setOnClickListener(view -> openGalleryPicking(GALLERY_PICK_THUMB));
        }
        else{
            // disableMediaUpload also sets the full-media label and colour, even though no media
            // has been added yet.
            disableMediaUpload();
            disableThumbUpload();

            // The first forced image becomes the thumbnail, the rest are media
            int i = 0;
            for(String url : forcedImages){

                // Every doubled slash is collapsed; for example "/a//b.png" becomes "/a/b.png"
                // before it is turned into a file Uri.
                if(url.contains("//"))
                    url = url.replace("//", "/");

                if(i == 0)
                    setThumb(Uri.fromFile(new File(url)));
                else
                    addMedia(Uri.fromFile(new File(url)));

                i++;
            }
        }

        // The category request runs asynchronously, while the package list is built right away
        // from local files.
        downloadCategories(context);
        constructPackages();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a bilingual toast. Text is
     * not trimmed, so fields made only of spaces pass.
     */
    private boolean verify(){
        if(getTittle().isEmpty()) {
            Toast.makeText(context, new MLString("Tittle English could not be empty", "Titulo inglês não pode ficar em branco").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(getTittlePT().isEmpty()) {
            Toast.makeText(context, new MLString("Tittle portuguese could not be empty", "Titulo português não pode ficar em branco").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(getText().isEmpty()) {
            Toast.makeText(context, new MLString("Description English could not be empty", "Descrição inglês não pode ficar em branco").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(getTextPt().isEmpty()) {
            Toast.makeText(context, new MLString("Description Portuguese could not be empty", "Descrição português não pode ficar em branco").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only negative prices fail: "-5" gives -5 and is rejected, while an empty field gives 0
        // and passes.
        if(getPrice() < 0) {
            Toast.makeText(context, new MLString("Invalid price", "Preço invalido").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(thumbMedia == null) {
            Toast.makeText(context, new MLString("Please select the thumbnail", "Por favor selecione a thumbnail").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(getPackage() == null) {
            Toast.makeText(context, new MLString("Please select one packagee", "Por favor selecione um pacote").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }

        // validateCategories looks only at top-level categories, so a checked child with an
        // unchecked root fails here.
        if(!validateCategories()){
            Toast.makeText(context, new MLString("Invalid categories", "Categoria invalida").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Counts gallery media only; the thumbnail is held separately in thumbMedia.
        if(mediaList.size() <= 0) {
            Toast.makeText(context, new MLString("Upload at least one image", "Selecione pelo menos 1 imagem").toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A null Editable or empty text gives 0; otherwise Mathf.stringToInt is called with 0 as its
     * fallback argument.
     */
    private int getPrice() {
        if(textEditPrice.getText() == null)
            return 0;

        String value = textEditPrice.getText().toString();
        if(value == null || value.isEmpty())
            return 0;

        return Mathf.stringToInt(value, 0);
    }


    /**
     * This and the three getters below return "" for a null Editable or empty text, so callers can
     * test isEmpty with no null check.
     */
    private String getTittle() {
        if(textEditTittle.getText() == null)
            return "";

        String value = textEditTittle.getText().toString();
        if(value == null || value.isEmpty())
            return "";

        return value;
    }

    private String getTittlePT() {
        if (textEditTittlePT.getText() == null)
            return "";

        String value = textEditTittlePT.getText().toString();
        if (value == null || value.isEmpty())
            return "";

        return value;
    }

    private String getText() {
        if(textEdit.getText() == null)
            return "";

        String value = textEdit.getText().toString();
        if(value == null || value.isEmpty())
            return "";

        return value;
    }

    private String getTextPt() {
        if (textEditPT.getText() == null)
            return "";

        String value = textEditPT.getText().toString();
        if (value == null || value.isEmpty())
            return "";

        return value;
    }

    /**
     * Returns the first file whose extra is Boolean true, or null if there is none. A null or
     * non-Boolean extra throws on the cast or unboxing, is logged, and that file is skipped.
     */
    private PFile getPackage() {
        for(PFile pfile : packagesList){
            if(pfile != null){
                try{
                    if((Boolean) pfile.getExtra())
                        return pfile;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any root category is checked. When a parent is forced, its root box is
     * pre-checked, so this passes.
     */
    private boolean validateCategories() {
        boolean oneChecked = false;

        for(StoreCategorie category : DepthLevelCategories){
            if(category.isChecked())
                return true;
        }

        return oneChecked;
    }

    /**
     * Every checked category at any depth, in list order. For example, ids 3 and 7 give
     * "(3),(7),", and nothing checked gives "".
     */
    private String getCategories() {
        String categoriesDatabase = "";

        for(StoreCategorie category : categories){
            if(category.isChecked())
                categoriesDatabase += "("+category.getId()+"),";
        }

        return categoriesDatabase;
    }

    /**
     * Builds the thumbnail view only when there is none yet; otherwise it just keeps the picker
     * hidden.
     */
    private void setThumb(Uri uri) {
        if(thumbMedia == null){
            LinearLayout.LayoutParams mediaLayoutParams = (LinearLayout.LayoutParams) thumbContentBases.getLayoutParams();
            // Both sizes come from the layout height of thumbContentBases, and the width is
            // derived from that height by the 16 by 9 helper.
            int widthBases = (int) Mathf.matchAspectRatio(16, 9, mediaLayoutParams.height);
            int heightBases = mediaLayoutParams.height;


            // addSpace always appends to mediaContent, so the spacer is moved into thumbContent
            // here.
            View space = addSpace(Mathf.dpToPx(8, context), heightBases);
            mediaContent.removeView(space);
            thumbContent.addView(space);

            ImageView image = new ImageView(context);
            image.setImageURI(uri);

            thumbContent.addView(image);

            // The long-press listener below reads this field when it fires, not when it is
            // created.
            thumbMedia = new PendingMediaUpload(uri);

            // Long-press removal exists only for user-picked images; forced images cannot be
            // removed.
            if(forcedImages == null)
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    thumbContent.removeView(image);
                    thumbContent.removeView(space);

                    mediaList.remove(thumbMedia);

                    enableThumbUpload();

                    image.setOnClickListener(null);

                    Toast.makeText(context, "Thumbnail removed.", Toast.LENGTH_SHORT).show();

                    // Clearing the field lets the next pick build a new thumbnail and makes verify
                    // ask for one again.
                    thumbMedia = null;
                    return true;
                }
            });

            // addView has already given the image LinearLayout params, and that is what makes this
            // cast and the resize work.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = widthBases;
            layoutParams.height = heightBases;

            image.setLayoutParams(layoutParams);

            disableThumbUpload();
        }else{
            disableThumbUpload();
        }
    }

    private void disableThumbUpload(){
        addThumb.setVisibility(View.GONE);
    }

    private void enableThumbUpload(){
        addThumb.setVisibility(View.VISIBLE);
    }

    /**
     * Below the cap, it appends a spacer and then the image, and records the media; at or above
     * the cap, it only hides the picker.
     */
    private void addMedia(Uri uri) {
        if(mediaList.size() < MAX_MEDIA){
            LinearLayout.LayoutParams mediaLayoutParams = (LinearLayout.LayoutParams) mediaContentBases.getLayoutParams();
            int widthBases = (int) Mathf.matchAspectRatio(16, 9, mediaLayoutParams.height);
            int heightBases = mediaLayoutParams.height;


            // The 8dp spacer goes into mediaContent before the image, so each image is preceded by
            // a gap.
            View space = addSpace(Mathf.dpToPx(8, context), heightBases);

            ImageView image = new ImageView(context);
            image.setImageURI(uri);

            mediaContent.addView(image);

            PendingMediaUpload media = new PendingMediaUpload(uri);

            // For example, with 7 items this add makes 8, and the check below then hides the add
            // button.
            mediaList.add(media);

            if(forcedImages == null) {
                // Removal drops the spacer, the image and the list entry, and shows the add button
                // again because the count is now below the cap.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mediaContent.removeView(image);
                        mediaContent.removeView(space);

                        mediaList.remove(media);

                        enableMediaUpload();

                        image.setOnClickListener(null);

                        Toast.makeText(context, "Media removed.", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = widthBases;
            layoutParams.height = heightBases;

            image.setLayoutParams(layoutParams);

            if(mediaList.size() >= MAX_MEDIA)
                disableMediaUpload();
        }else{
            disableMediaUpload();
        }
    }

    /**
     * Always appends to mediaContent; the params are set after addView because that is where the
     * LinearLayout params it casts to come from.
     */
    private View addSpace(int rightMargin, int height){

        Space space = new Space(context);

        mediaContent.addView(space);

        LinearLayout.LayoutParams spaceLayoutParams = (LinearLayout.LayoutParams) space.getLayoutParams();


        spaceLayoutParams.width = rightMargin;
        spaceLayoutParams.height = height;


        space.setLayoutParams(spaceLayoutParams);

        return space;
    }

    /**
     * Hides the add button and shows the full label in the accent colour; enableMediaUpload undoes
     * both.
     */
    private void disableMediaUpload(){
        addMedia.setVisibility(View.GONE);
        mediaTittle.setText("Media 8/8");
        mediaTittle.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }

    private void enableMediaUpload(){
        addMedia.setVisibility(View.VISIBLE);
        mediaTittle.setText("Media");
        mediaTittle.setTextColor(context.getResources().getColor(R.color.interface_text_color));
    }


    /**
     * Opens the image picker on external storage; the chosen item comes back to onActivityResult
     * with this code.
     */
    private void openGalleryPicking(int code) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto , code);
    }


    /**
     * categories holds every downloaded entry as a flat list, and DepthLevelCategories holds the
     * roots that generateChildrens collects from it.
     */
    private List<StoreCategorie> categories = new LinkedList<>();
    private List<StoreCategorie> DepthLevelCategories = new LinkedList<>();
    /**
     * Posts the user's token, plus the forced parent if there is one, to the category endpoint and
     * shows a progress dialog. A success reply is parsed and its "categories" array goes to
     * createList, which dismisses that dialog.
     */
    private void downloadCategories(Context context){
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {

                JSONObject object = Json.stringToObject(output);

                JSONArray categories = Json.getArray(object, "categories");

                createList(categories, context);

            }

            @Override
            public void processError(String output) {
                System.out.println("ERROR: " + output);
                // When checkError returns anything other than 1, a dialog is shown here: "0x0005"
                // as invalid credentials and any other code as an unknown server error.
                int checkError = PostUtils.checkError(output, MPPublishActivity.this, popupDialog);
                if (checkError != 1) {
                    String error_id = Json.getValueFromObject(Json.stringToObject(output), "error_code");
                    if (popupDialog != null) {
                        if (error_id.equals("0x0005")) {
                            popupDialog.showError("Ops!", "Invalid credentials", "Got it");
                        } else {

                            popupDialog.showError("Sorry", "Our server returned unknown error", "Got it");
                        }
                    }
                }
            }
        });

        HashMap<String, String> getInformationsPost = new HashMap<String, String>() {};


        getInformationsPost.putAll(Core.settingsController.userController.getPostToken(context));
        // "parent" is added only when a parent is forced; otherwise the request carries just the
        // token fields.
        if(forceChildCategoriesFrom != -999)
            getInformationsPost.put("parent", ""+ forceChildCategoriesFrom);


        postAsync.execute(
                new PostParameters(
                        Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/merchant/", "getCategories.php"),
                        getInformationsPost,
                        context));
        if(popupDialog != null)
            popupDialog.showProgress("Going on!", "Loading");
    }

    /**
     * Skips entries whose "error" value is "zero" and wraps each other entry with its id,
     * localized name, parent and order index. A null array still builds the (empty) tree and
     * dismisses the progress dialog.
     */
    private void createList(JSONArray categories, Context context) {
        if(categories != null){
            for(int k = 0; k < categories.length(); k++){
                JSONObject obj = Json.getObjectFromArray(categories, k);
                if(!Json.getValueFromObject(obj, "error").equals("zero"))
                    MPPublishActivity.this.categories.add(
                            new StoreCategorie(
                                    Json.getValueFromObject(obj, "id"),
                                    new MLString(
                                            Json.getValueFromObject(obj, "en_name"),
                                            Json.getValueFromObject(obj, "pt_name")
                                    ).toString(),
                                    Json.getValueFromObject(obj, "parent"),
                                    Json.getValueFromObject(obj, "order_index"))
                    );
            }
        }
        generateChildrens();
        constructCategories(DepthLevelCategories, 0);

        if(popupDialog != null)
            popupDialog.dimiss();
    }

    /**
     * Links each non-root category (parent not "-1") to the first entry whose id matches, in both
     * directions, then collects the roots in server order. A category whose parent id matches
     * nothing is neither a child nor a root, so it is never shown.
     */
    private void generateChildrens(){
        for(StoreCategorie cat : categories){
            if(cat.getParent().equals("-1"))
                continue;

            for(StoreCategorie c : categories){
                if(c.getId().equals(cat.getParent())) {
                    c.getChildrens().add(cat);
                    cat.setParentClass(c);
                    break;
                }
            }
        }

        for(StoreCategorie cat : categories){
            if(cat.getParent().equals("-1"))
                DepthLevelCategories.add(cat);
        }
    }

    /**
     * Depth first: each category gets a check box, then its children are drawn recursively beneath
     * it, then an 8dp spacer follows the whole subtree.
     */
    private void constructCategories(List<StoreCategorie> categories, int deph){
        for(StoreCategorie category : categories){
            // When a parent is forced, only that top-level category is shown
            if(!(forceChildCategoriesFrom != -999 && deph == 0 && !category.getId().equals(forceChildCategoriesFrom + "")))
            {
                String beforeThis = "";

                // One dash per level: a category at depth 2 is labelled "-- Name", and a root gets
                // just a leading space.
                for(int i = 0; i < deph; i++)
                    beforeThis += "-";

                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(beforeThis+" "+category.getName());
                ImageUtils.setColorFilter(checkBox, context, R.color.interface_text_color);
                checkBox.setTextColor(context.getResources().getColor(R.color.interface_text_color));

                // A forced root is checked before its listener is attached, and the listener
                // re-checks it whenever it is cleared, so it stays selected.
                if(forceChildCategoriesFrom != -999 && deph == 0){
                    checkBox.setChecked(true);
                    category.setChecked(true);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if(!b) {
                                category.setChecked(true);
                                checkBox.setChecked(true);
                            }
                        }
                    });
                }else {
                    // The category's checked state mirrors its own box only; checking a parent
                    // does not change its children.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            category.setChecked(b);
                        }
                    });
                }

                category.setCheckButton(checkBox);


                categoriesContent.addView(checkBox);
                constructCategories(category.getChildrens(), deph+1);

                Space space = new Space(context);
                categoriesContent.addView(space);
                ImageUtils.setSizeHeightDP(context, space, 8);
            }
        }
    }

    /**
     * Lists the exported packages directory and gives every file a Boolean extra. In forced mode
     * only the file with the matching name is shown, and the loop returns as soon as it finds it.
     */
    private void constructPackages() {


        List<PFile> files = ProjectController.getFilesInsideFolder(
                new File(Core.settingsController.editor.getExportedPackagesDirectory(context)), context, 0, null);

        packagesList = files;

        if(forceSelectedPackage != null){
            for(PFile file : files){
                if(file.getName().equals(forceSelectedPackage)){
                    RadioButton checkBox = new RadioButton(context);
                    checkBox.setText(file.getName());
                    ImageUtils.setColorFilter(checkBox, context, R.color.interface_text_color);
                    checkBox.setTextColor(context.getResources().getColor(R.color.interface_text_color));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // In forced mode the extra stays true whatever the event, and
                            // unchecking is undone at once.
                            file.setExtra(true);


                            if(!b)
                                checkBox.setChecked(true);

                        }
                    });

                    // Checking the box fires the listener above, which sets the extra; the
                    // explicit set after it keeps the same value.
                    checkBox.setChecked(true);
                    file.setExtra(true);
                    packageGroup.addView(checkBox);
                    return;
                }else{
                    file.setExtra(false);
                }
            }

            return;
        }

        // Inside a RadioGroup, checking one button unchecks the previous one, and each listener
        // copies its state into its file's extra, so at most one file is marked true.
        for(PFile file : files){
            RadioButton checkBox = new RadioButton(context);
            checkBox.setText(file.getName());
            ImageUtils.setColorFilter(checkBox, context, R.color.interface_text_color);
            checkBox.setTextColor(context.getResources().getColor(R.color.interface_text_color));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    file.setExtra(b);
                }
            });

            file.setExtra(false);
            packageGroup.addView(checkBox);
        }
    }

    /**
     * Cancelled picks are ignored. For a success, read permission on the returned Uri is granted
     * to the app's package, and the Uri is routed by request code; other codes do nothing here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GALLERY_PICK:
                if (resultCode == RESULT_OK) {
                    Uri selectedImagePath = data.getData();
                    grantUriPermission("com.valrerix.enginestable", selectedImagePath, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    addMedia(selectedImagePath);
                }
                break;
            case GALLERY_PICK_THUMB:
                if (resultCode == RESULT_OK) {
                    Uri selectedImagePath = data.getData();
                    grantUriPermission("com.valrerix.enginestable", selectedImagePath, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    setThumb(selectedImagePath);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void exit() {
        // Reports a cancellation only if no result was reported earlier, since the success and
        // error paths clear the listener before calling exit.
        if(requestListener != null)
            requestListener.onCanceled();

        requestListener = null;
        requestListener = null;
        // The force fields go back to their defaults so the next launch starts unforced; the
        // last-used text fields are deliberately kept.
        forceSelectedPackage = null;
        forceChildCategoriesFrom = -999;
        forcedImages = null;
        super.exit();
    }
}
