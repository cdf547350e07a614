/*
 * Shows the build-export screen for the loaded project and keeps one BuildConfigs object in step
 * with its form. onCreate loads the saved settings, or makes new ones if nothing is returned, then
 * runs the work* methods in order. Each method fills one section from buildConfigs (icon, package
 * names, versions, orientations, first world, build format with keystore, export server) and
 * writes changes back through BuildConfigs.save as they are made. The fields keystoreLayout, the
 * radio buttons and selectedExportPrice link the sections, and the server query in
 * workExportServer updates the costs and redraws the request buttons. A tap on a request button
 * checks the login, the first world, the build format and the package names in turn before handing
 * buildConfigs to the package builder.
 */
package com.valrerix.enginestable.Activities.Editor.BuildAPKActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.PlusActivity;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.Listener;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.PackageBuilder.ServiceListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileSelectorUtil.FileSelector;
import com.valrerix.enginestable.Utils.FileSelectorUtil.SelectorInterface;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.FastPost;
import com.valrerix.enginestable.Utils.Post.FastPostListener;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

public class BuildProjectActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, file pickers, saves
     * and network calls made from the listeners.
     */
    private Activity context;
    private View topbarBack;
    private TextView tittleTV;

    /**
     * Shows the project icon: displayIcon loads it from the project folder, and importUri sets a
     * freshly imported bitmap on it directly.
     */
    private ImageView iconImage;

    /**
     * Request code for the gallery pick started in workIcon and matched in onActivityResult.
     */
    private static final int GALLERY_PICK = 9999;
    /**
     * Request code passed with the crop intent built in cropPhoto.
     */
    private static final int CROP_PHOTO = 9998;

    /**
     * Settings instance that every section reads its starting values from and writes its edits
     * into, saved after each change.
     */
    public BuildConfigs buildConfigs;
    /**
     * Shows the error messages on this screen; its ok and cancel callbacks do nothing, so closing
     * a message leaves the screen as it was.
     */
    public PopupDialog popupDialog;

    /**
     * Two choice sets: apk, aab and aabSigned decide buildConfigs.buildType, and exportBasic and
     * exportExpress decide buildConfigs.exportServer. Their listeners ignore the isChecked
     * argument and read the buttons back through validateBuildType and validateExportServer
     * instead.
     */
    private RadioButton apk, aab, aabSigned, exportBasic, exportExpress;

    /**
     * Keystore fields, visible only for build type 2. It is looked up in workBuildFormat and also
     * toggled in workExportServer, so workBuildFormat must run first.
     */
    private View keystoreLayout;

    /**
     * Price shown on the normal request button, copied from basicCost or expressCost whenever a
     * server choice is applied. All three start at 20; the server reply overwrites expressCost and
     * sets both costs to 0 for a Plus user.
     */
    private int selectedExportPrice = 20;
    private int basicCost = 20;
    private int expressCost = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buildproject);

        // Taps outside the window do not finish the activity, and the window is sized to fill the
        // screen in both directions.
        setFinishOnTouchOutside(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        context = this;

        popupDialog = new PopupDialog(context, new Listener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });

        // The top-bar back arrow behaves like the system back key.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        topbarBack = findViewById(R.id.backTopbar2);
        topbarBack.setOnClickListener(onClickListener);

        tittleTV = findViewById(R.id.tittleTopbar2);
        // MLString is given an English and a Portuguese text for the title.
        tittleTV.setText(new MLString("Build APK", "Exportar APK").toString());

        // If load returns null, a new BuildConfigs with its default field values is used, so the
        // sections below can read buildConfigs without a null check.
        buildConfigs = BuildConfigs.load(BuildProjectActivity.this);
        if(buildConfigs == null) buildConfigs = new BuildConfigs();

        // Order matters here. workBuildFormat creates keystoreLayout, which workExportServer then
        // uses. workExportServer sets selectedExportPrice before workRequestButton shows it.
        workIcon();
        workPackage();
        workVersions();
        workOrientations();
        workWorld();
        workBuildFormat();
        workExportServer();
        workRequestButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gallery pick is handled here, and a result other than RESULT_OK changes
        // nothing. The picked image goes to the fixed path
        // <project>/_EDITOR/APP/Settings/Icon/512x.png, the same path that displayIcon loads.
        if (requestCode == GALLERY_PICK) {
            if (resultCode == RESULT_OK) {
                final Uri selectedImage = data.getData();

                // Grants read access on the picked content URI to the named package before
                // importUri opens a stream on it.
                grantUriPermission("com.valrerix.enginestable", selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                importUri(selectedImage, ProjectController.getLoadedProjectLocation(context) + "/_EDITOR/APP/Settings/Icon/512x.png", context, new OnIconListener() {
                    @Override
                    public void importedSuccess() {
                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError() {
                        popupDialog.showError("Ops!", "Something went wrong", "Ok");
                    }
                });
            }
        }
    }

    /**
     * Decodes the image at source, scales it to exactly 512 by 512 pixels whatever its aspect
     * ratio, and writes it as PNG to destine, replacing any file already there. A failure to open
     * the stream is only printed. A failure to decode leaves bitmap null, so the write step fails
     * and calls listener.onError. On success the bitmap is also put on iconImage and
     * listener.importedSuccess runs.
     */
    private void importUri(Uri source, String destine, Context context, OnIconListener listener) {

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(source);

            Bitmap bitmap = null;

            try {
                // Stretches rather than crops, with filtering on. A 300x200 picture becomes
                // 512x512, its width scaled by about 1.71 and its height by 2.56.
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 512, 512, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Creates the folder part of destine when it is missing, so the output stream below
            // has a directory to write into.
            File folder = new File(StringUtils.getFileFolder(destine));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (!new File(destine).exists()) {
                try {
                    new File(destine).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // try-with-resources closes the file stream even when compress throws. The quality of
            // 100 has no effect because PNG is lossless.
            try (FileOutputStream out = new FileOutputStream(destine)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                // Puts the new bitmap on screen directly; displayIcon is not run again after an
                // import.
                iconImage.setImageBitmap(bitmap);

                if(listener != null) listener.importedSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) listener.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the icon opens the system image gallery, and the chosen image comes back through
     * onActivityResult under GALLERY_PICK.
     */
    private void workIcon() {
        iconImage = findViewById(R.id.imageView6);
        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_PICK);
            }
        });

        displayIcon();

    }

    /**
     * Loads the icon file with Glide and the disk cache turned off, so a file rewritten at the
     * same path is read again from disk rather than from a disk cache. If the file is missing or
     * cannot be read, the package_failedload drawable is shown instead. centerCrop fills the view
     * and cuts off any edges that do not fit.
     */
    private void displayIcon(){
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.package_failedload)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide
                .with(context).load(ProjectController.getLoadedProjectLocation(context) + "/_EDITOR/APP/Settings/Icon/512x.png")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(iconImage);
    }

    /**
     * Asks a crop handler for a square 512x512 crop of uri, with the result returned as data in
     * the intent because return-data is true, under request code CROP_PHOTO.
     */
    private void cropPhoto(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Package section. company and appname are lowercased and passed through
     * removeSpecialCharacters before they are stored and shown again; launchername is stored
     * exactly as typed.
     */
    private void workPackage(){

        final TextInputEditText company = findViewById(R.id.company);
        final TextInputEditText appname = findViewById(R.id.appname);
        final TextInputEditText launchername = findViewById(R.id.launchername);

        // The saved company and app names are shown lowercased even if they contain capitals;
        // launchername keeps its case.
        company.setText(buildConfigs.companyName.toLowerCase());
        appname.setText(buildConfigs.appNameP.toLowerCase());
        launchername.setText(buildConfigs.appName);

        // Commits on the keyboard's search or done action, or on an Enter key-down, but not on
        // Shift+Enter. Every path returns false, so the event is not consumed and the default
        // handling still runs.
        final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the key-event tests apply only to the Enter branch.
                // For a plain keyboard action, event is null, which is why both conditions check
                // for null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || !event.isShiftPressed()) {

                        // Any exception while reading, cleaning or saving is swallowed, leaving
                        // the fields and settings as they were at that point.
                        try {
                            // the user is done typing.

                            buildConfigs.companyName = StringUtils.removeSpecialCharacters(company.getText().toString().toLowerCase(), "");
                            buildConfigs.appNameP = StringUtils.removeSpecialCharacters(appname.getText().toString().toLowerCase(), "");
                            buildConfigs.appName = launchername.getText().toString();

                            // Writes the cleaned lowercase values back into the fields, so they
                            // show exactly what was stored.
                            company.setText(StringUtils.removeSpecialCharacters(buildConfigs.companyName.toLowerCase(), ""));
                            appname.setText(StringUtils.removeSpecialCharacters(buildConfigs.appNameP.toLowerCase(), ""));

                            BuildConfigs.save(buildConfigs, context);
                        } catch (Exception e) {
                        }

                        return false;
                    }
                }
                return false; // pass on to other listeners.
            }
        };

        // Runs on both gaining and losing focus because hasFocus is not checked. It repeats the
        // same store-and-save step, so leaving a field by tapping elsewhere also keeps its value.
        final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // the user is done typing.

                    buildConfigs.companyName = StringUtils.removeSpecialCharacters(company.getText().toString().toLowerCase(), "");
                    buildConfigs.appNameP = StringUtils.removeSpecialCharacters(appname.getText().toString().toLowerCase(), "");
                    buildConfigs.appName = launchername.getText().toString();

                    company.setText(StringUtils.removeSpecialCharacters(buildConfigs.companyName.toLowerCase(), ""));
                    appname.setText(StringUtils.removeSpecialCharacters(buildConfigs.appNameP.toLowerCase(), ""));

                    BuildConfigs.save(buildConfigs, context);
                } catch (Exception e) {
                }
            }
        };

        // One pair of listeners serves all three fields, and each call stores all three values,
        // not only the value of the field that fired.
        company.setOnEditorActionListener(onEditorActionListener);
        company.setOnFocusChangeListener(onFocusChangeListener);

        appname.setOnEditorActionListener(onEditorActionListener);
        appname.setOnFocusChangeListener(onFocusChangeListener);

        launchername.setOnEditorActionListener(onEditorActionListener);
        launchername.setOnFocusChangeListener(onFocusChangeListener);

    }

    /**
     * Checks the three stored names in order and shows an error for the first that is null or
     * empty, returning false; it returns true only when all three are set. It reads buildConfigs,
     * not the text fields, so text that has not been committed by done, Enter or a focus change is
     * not seen.
     */
    private boolean validatePackage(){
        if(buildConfigs.companyName == null || buildConfigs.companyName.isEmpty()){
            popupDialog.showError("Ops!", "Invalid package company name", "Ok");
            return false;
        } else if(buildConfigs.appNameP == null || buildConfigs.appNameP.isEmpty()){
            popupDialog.showError("Ops!", "Invalid package app name", "Ok");
            return false;
        } else if(buildConfigs.appName == null || buildConfigs.appName.isEmpty()){
            popupDialog.showError("Ops!", "Invalid app name", "Ok");
            return false;
        }

        return true;
    }

    /**
     * Version section. The code and the name are kept as strings exactly as typed, and the shared
     * listeners store both together, following the same commit rules as workPackage.
     */
    private void workVersions(){

        final TextInputEditText versionCodeInput = findViewById(R.id.vc);
        final TextInputEditText versionNameInput = findViewById(R.id.vn);

        versionCodeInput.setText(buildConfigs.versionCode);
        versionNameInput.setText(buildConfigs.versionName);

        final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || !event.isShiftPressed()) {

                        try {
                            // the user is done typing.

                            buildConfigs.versionName = versionNameInput.getText().toString();
                            buildConfigs.versionCode = versionCodeInput.getText().toString();

                            BuildConfigs.save(buildConfigs, context);
                        } catch (Exception e) {
                        }

                        return false;
                    }
                }
                return false; // pass on to other listeners.
            }
        };

        final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // the user is done typing.

                    buildConfigs.versionName = versionNameInput.getText().toString();
                    buildConfigs.versionCode = versionCodeInput.getText().toString();

                    BuildConfigs.save(buildConfigs, context);
                } catch (Exception e) {
                }
            }
        };

        versionCodeInput.setOnEditorActionListener(onEditorActionListener);
        versionCodeInput.setOnFocusChangeListener(onFocusChangeListener);

        versionNameInput.setOnEditorActionListener(onEditorActionListener);
        versionNameInput.setOnFocusChangeListener(onFocusChangeListener);

    }

    /**
     * Build format section. It restores the checked button and keystore visibility from buildType,
     * wires each button to work out the type again and save, and sets up the keystore file picker
     * and the three keystore text fields. Users without Plus see the AAB labels marked as
     * Plus-only.
     */
    private void workBuildFormat(){

        apk = findViewById(R.id.apk);
        aab = findViewById(R.id.aab);
        aabSigned = findViewById(R.id.aabs);

        if(!Core.settingsController.userController.isPlus()){
            aab.setText(new MLString("AAB - Only PLUS", "AAB - Somente PLUS").toString());
            aabSigned.setText(new MLString("AAB Signed - Only PLUS", "AAB Assinado - Somente PLUS").toString());
        }

        // Looked up before the switch below and before workExportServer, because both set its
        // visibility.
        keystoreLayout = findViewById(R.id.keystorelayout);

        // 0 = APK, 1 = AAB, 2 = signed AAB
        switch (buildConfigs.buildType){
            // A stored buildType outside 0 to 2 matches no case, so no button is checked here and
            // the layout keeps its visibility from the layout file.
            case 0:
                apk.setChecked(true);
                keystoreLayout.setVisibility(View.GONE);
                break;
            case 1:
                aab.setChecked(true);
                keystoreLayout.setVisibility(View.GONE);
                break;
            case 2:
                aabSigned.setChecked(true);
                keystoreLayout.setVisibility(View.VISIBLE);
                break;
        }

        // validateBuildType(false) reads the buttons to find the selected one and updates only the
        // type and the keystore visibility, with no error dialogs; the settings are then saved.
        apk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateBuildType(false);

                BuildConfigs.save(buildConfigs, context);
            }
        });

        aab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateBuildType(false);

                BuildConfigs.save(buildConfigs, context);
            }
        });

        aabSigned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateBuildType(false);

                BuildConfigs.save(buildConfigs, context);
            }
        });

        // The path label and its image both open a picker limited to FormatDictionaries.JKS. The
        // chosen path becomes keyStorePath, which validateBuildType later appends to the project
        // folder.
        final ImageView keystoreImage = findViewById(R.id.keystoreimg);
        final TextView keystoretv = findViewById(R.id.keystoretv);
        if(keystoretv != null && keystoreImage != null){
            keystoretv.setText(buildConfigs.keyStorePath);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FileSelector.showInput(FormatDictionaries.JKS, context, new SelectorInterface() {
                        @Override
                        public void select(PFile selected) {

                            // A null context or selection leaves the stored path unchanged. A null
                            // or empty path clears keyStorePath but leaves the label showing its
                            // old text.
                            if(context == null || selected == null) return;

                            String path = selected.getPath();
                            if(path != null){
                                if(!path.equals("")){
                                    keystoretv.setText(path);
                                    buildConfigs.keyStorePath = path;
                                } else {
                                    buildConfigs.keyStorePath = "";
                                }
                            } else {
                                buildConfigs.keyStorePath = "";
                            }

                            BuildConfigs.save(buildConfigs, context);
                        }
                    });

                }
            };

            keystoretv.setOnClickListener(onClickListener);
            keystoreImage.setOnClickListener(onClickListener);

        }

        final TextInputEditText keystorePassInput = findViewById(R.id.keystorepass);
        final TextInputEditText aliasInput = findViewById(R.id.alias);
        final TextInputEditText aliasPasswordInput = findViewById(R.id.aliaspassword);

        // The keystore password, alias and alias password are restored as text; the input types
        // set at the end of this method mask them.
        keystorePassInput.setText(buildConfigs.keystorePassowrd);
        aliasInput.setText(buildConfigs.keystoreAlias);
        aliasPasswordInput.setText(buildConfigs.keystoreAliasPassword);

        // Same commit rule as the package fields: done, search or Enter without Shift. All three
        // keystore values are stored and saved together.
        final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || !event.isShiftPressed()) {

                        try {
                            // the user is done typing.


                            buildConfigs.keystorePassowrd = keystorePassInput.getText().toString();
                            buildConfigs.keystoreAlias = aliasInput.getText().toString();
                            buildConfigs.keystoreAliasPassword = aliasPasswordInput.getText().toString();

                            BuildConfigs.save(buildConfigs, context);
                        } catch (Exception e) {
                        }

                        return false;
                    }
                }
                return false; // pass on to other listeners.
            }
        };

        // Runs on focus gain and loss alike and stores all three keystore values each time.
        final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // the user is done typing.

                    buildConfigs.keystorePassowrd = keystorePassInput.getText().toString();
                    buildConfigs.keystoreAlias = aliasInput.getText().toString();
                    buildConfigs.keystoreAliasPassword = aliasPasswordInput.getText().toString();

                    BuildConfigs.save(buildConfigs, context);
                } catch (Exception e) {
                }
            }
        };

        keystorePassInput.setOnEditorActionListener(onEditorActionListener);
        keystorePassInput.setOnFocusChangeListener(onFocusChangeListener);

        aliasInput.setOnEditorActionListener(onEditorActionListener);
        aliasInput.setOnFocusChangeListener(onFocusChangeListener);

        aliasPasswordInput.setOnEditorActionListener(onEditorActionListener);
        aliasPasswordInput.setOnFocusChangeListener(onFocusChangeListener);

        // The password variation hides the typed text in all three fields, the alias included.
        keystorePassInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        aliasInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        aliasPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

    }

    /**
     * Works out buildType from the checked button, testing apk, aab, then aabSigned, and shows or
     * hides the keystore layout to match. With fullValidate false, any checked button gives true.
     * With fullValidate true and type 2, the file <project>/<keyStorePath> must exist and the
     * password, alias and alias password must be non-empty; the first thing missing is reported
     * and false is returned. If no button is checked, nothing changes and the result is false.
     */
    private boolean validateBuildType(boolean fullValidate){
        if(apk.isChecked()){
            buildConfigs.buildType = 0;
            keystoreLayout.setVisibility(View.GONE);
            return true;
        } else if(aab.isChecked()){
            buildConfigs.buildType = 1;
            keystoreLayout.setVisibility(View.GONE);
            return true;
        } else if(aabSigned.isChecked()){
            buildConfigs.buildType = 2;
            keystoreLayout.setVisibility(View.VISIBLE);
            if(!fullValidate) return true;

            // keyStorePath is appended to the project folder: for example, keys/app.jks under
            // project /p gives /p/keys/app.jks.
            String keyPath = ProjectController.getLoadedProjectLocation(context) + "/" + buildConfigs.keyStorePath;
            if(new File(keyPath).exists()){
                if(buildConfigs.keystorePassowrd == null || buildConfigs.keystorePassowrd.isEmpty()){
                    popupDialog.showError("Ops!", "Please configure the keystore password", "Ok");
                } else if(buildConfigs.keystoreAlias == null || buildConfigs.keystoreAlias.isEmpty()){
                    popupDialog.showError("Ops!", "Please configure the keystore alias", "Ok");
                } else if(buildConfigs.keystoreAliasPassword == null || buildConfigs.keystoreAliasPassword.isEmpty()){
                    popupDialog.showError("Ops!", "Please configure the keystore alias password", "Ok");
                } else {
                    return true;
                }
            } else {
                popupDialog.showError("Ops!", "Please configure the keystore file", "Ok");
            }
        }

        return false;
    }

    /**
     * Export server section. It shows placeholder labels, restores the chosen server and its price
     * from exportServer, then asks the backend for queue counts, build time estimates and the
     * express price, and rewrites both labels from the reply.
     */
    private void workExportServer(){
        exportBasic = findViewById(R.id.exportbasic);
        exportExpress = findViewById(R.id.exportexpress);

        // Placeholder text until the reply arrives; the basic figure matches the starting
        // basicCost of 20.
        exportBasic.setText("Basic: 20 Coins");
        exportExpress.setText("Express: (loading)");

        // 0 = basic server, 1 = express server
        switch (buildConfigs.exportServer){
            // An exportServer outside 0 and 1 checks neither button and leaves selectedExportPrice
            // at its starting value.
            case 0:
                exportBasic.setChecked(true);
                exportExpress.setChecked(false);
                // Sets keystore visibility from buildType again, using the layout that
                // workBuildFormat already looked up. The price taken here is the starting cost,
                // because the reply has not arrived yet.
                keystoreLayout.setVisibility(buildConfigs.buildType == 2 ? View.VISIBLE : View.GONE);
                selectedExportPrice = basicCost;
                break;
            case 1:
                exportBasic.setChecked(false);
                exportExpress.setChecked(true);
                keystoreLayout.setVisibility(buildConfigs.buildType == 2 ? View.VISIBLE : View.GONE);
                selectedExportPrice = expressCost;
                break;
        }

        // As with the build-format buttons, isChecked is ignored. validateExportServer reads the
        // buttons, updates the price and redraws the request buttons, and then the settings are
        // saved.
        exportBasic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateExportServer();
                BuildConfigs.save(buildConfigs, context);
            }
        });

        exportExpress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateExportServer();
                BuildConfigs.save(buildConfigs, context);
            }
        });

        // onFinish gets the reply body as a string. Each figure is read by key from the parsed
        // JSON and converted with Mathf.stringToInt.
        FastPost.execute("backend/view/compiller/", "getServersInformation.php", context, new FastPostListener() {
            @Override
            public void onFinish(String data) {

                JSONObject object = Json.stringToObject(data);
                int basicQueueCount = Mathf.stringToInt(Json.getValueFromObject(object, "basic_queue_count"));
                int expressQueueCount = Mathf.stringToInt(Json.getValueFromObject(object, "express_queue_count"));

                int basicEstimatedBuild = Mathf.stringToInt(Json.getValueFromObject(object, "basic_estimated_total_build"));
                int expressEstimatedBuild = Mathf.stringToInt(Json.getValueFromObject(object, "express_estimated_total_build"));

                // Only the express price comes from the server; basicCost stays 20 unless the user
                // is Plus, in which case both costs are set to 0.
                expressCost = Mathf.stringToInt(Json.getValueFromObject(object, "express_estimated_cost"));

                if(Core.settingsController.userController.isPlus()){
                    basicCost = 0;
                    expressCost = 0;
                }

                // Labels are in Portuguese when the default locale's language is pt, and in
                // English otherwise. An estimate of 60 or more is divided by 60 and shown as a
                // float number of hours, so 90 shows 1.5 and 75 shows 1.25; below 60 the whole
                // number is shown with the minutes label.
                String lang = Locale.getDefault().getLanguage();
                if(lang.equals("pt")){
                    if(basicEstimatedBuild >= 60){
                        exportBasic.setText("Básico: " + basicCost + " moedas" + "\nNa fila: " + basicQueueCount + ", tempo estimado: " + ((float)basicEstimatedBuild / 60f) + " horas");
                    } else {
                        exportBasic.setText("Básico: " + basicCost + " moedas" + "\nNa fila: " + basicQueueCount + ", tempo estimado: " + basicEstimatedBuild + " minutos");
                    }

                    if(expressEstimatedBuild >= 60){
                        exportExpress.setText("Expresso: " + expressCost + " moedas" + "\nNa fila: " + expressQueueCount + ", tempo estimado: " + ((float)expressEstimatedBuild / 60f) + " horas");
                    } else {
                        exportExpress.setText("Expresso: " + expressCost + " moedas" + "\nNa fila: " + expressQueueCount + ", tempo estimado: " + expressEstimatedBuild + " minutos");
                    }
                } else {
                    if(basicEstimatedBuild >= 60){
                        exportBasic.setText("Basic: " + basicCost + " coins" + "\nIn queue: " + basicQueueCount + ", estimated time: " + ((float)basicEstimatedBuild / 60f) + " hours");
                    } else {
                        exportBasic.setText("Basic: " + basicCost + " coins" + "\nIn queue: " + basicQueueCount + ", estimated time: " + basicEstimatedBuild + " minutes");
                    }

                    if(expressEstimatedBuild >= 60){
                        exportExpress.setText("Express: " + expressCost + " coins" + "\nIn queue: " + expressQueueCount + ", estimated time: " + ((float)expressEstimatedBuild / 60f) + " hours");
                    } else {
                        exportExpress.setText("Express: " + expressCost + " coins" + "\nIn queue: " + expressQueueCount + ", estimated time: " + expressEstimatedBuild + " minutes");
                    }
                }

                // Redraws the request buttons so they reflect the Plus state and
                // selectedExportPrice after the reply.
                workRequestButton();
            }
        });

        ((TextView) findViewById(R.id.expressvalueinfo)).setText(new MLString("The price of the Express export is estimated, if the number of projects in the queue is higher, the value will be higher and if the number of projects is lower, the value will be lower.", "O preço da exportação Expresso é estimado, se no ato da solicitação o numero de projetos na fila for maior o valor será maior e se o numero de projetos for menor, o valor será inferior.").toString());

    }

    /**
     * Sets exportServer and selectedExportPrice from the checked button, testing basic first, and
     * redraws the request buttons. If neither is checked, nothing changes and it returns false.
     * expressCost is read at the time of the call, so choosing express after the reply uses the
     * server's price.
     */
    private boolean validateExportServer(){
        if(exportBasic.isChecked()){
            buildConfigs.exportServer = 0;
            selectedExportPrice = basicCost;
            workRequestButton();
            return true;
        } else if(exportExpress.isChecked()){
            buildConfigs.exportServer = 1;
            selectedExportPrice = expressCost;
            workRequestButton();
            return true;
        }

        return false;
    }

    /**
     * Wires two orientation toggles, id 0 for portrait and id 1 for landscape, each made of a
     * check box and an image that flips it.
     */
    private void workOrientations(){

        CheckBox checkBoxP = findViewById(R.id.pc);
        ImageView orientationPortrait = findViewById(R.id.pi);

        workOrientation(0, checkBoxP, orientationPortrait);

        CheckBox checkBoxL = findViewById(R.id.lc);
        ImageView orientationLandscape = findViewById(R.id.li);

        workOrientation(1, checkBoxL, orientationLandscape);
    }

    /**
     * Sets the check box from the saved orientation for id, then writes each change back through
     * buildConfigs.getOrientations() and saves. Tapping the image flips the check box, which runs
     * the same change listener. For an id other than 0 or 1, no orientation is read or written,
     * but changes still call save.
     */
    private void workOrientation(int id, CheckBox checkBox, ImageView leftMenuFirstLandscape){

        switch (id){
            case 0:
                checkBox.setChecked(buildConfigs.getOrientations().isPortrait());
                break;
            case 1:
                checkBox.setChecked(buildConfigs.getOrientations().isLandscape());
                break;
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not trigger a save.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (id){
                    case 0:
                        buildConfigs.getOrientations().setPortrait(isChecked);
                        break;
                    case 1:
                        buildConfigs.getOrientations().setLandscape(isChecked);
                        break;
                }

                BuildConfigs.save(buildConfigs, context);
            }
        });

        leftMenuFirstLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

    }

    /**
     * Lets the user pick the first world through a picker limited to FormatDictionaries.WORLD and
     * stores its path in worldZero; the request button refuses to start while worldZero is null or
     * empty. A null selection changes nothing, and an empty or null path clears worldZero but not
     * the label.
     */
    private void workWorld() {

        final ImageView worldImage = findViewById(R.id.imageView7);
        final TextView worldTv = findViewById(R.id.worldtv);
        if(worldTv != null && worldImage != null){
            worldTv.setText(buildConfigs.worldZero);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FileSelector.showInput(FormatDictionaries.WORLD, context, new SelectorInterface() {
                        @Override
                        public void select(PFile selected) {

                            if(context == null || selected == null) return;

                            String path = selected.getPath();
                            if(path != null){
                                if(!path.equals("")){
                                    worldTv.setText(path);
                                    buildConfigs.worldZero = path;
                                } else {
                                    buildConfigs.worldZero = "";
                                }
                            } else {
                                buildConfigs.worldZero = "";
                            }

                            BuildConfigs.save(buildConfigs, context);
                        }
                    });

                }
            };

            worldTv.setOnClickListener(onClickListener);
            worldImage.setOnClickListener(onClickListener);

        }
    }

    /**
     * Sets the price labels and click listeners of the request buttons; it runs at start, after
     * the server reply and whenever a server choice is applied. For a Plus user, normalLayout is
     * hidden and plusLayout, labelled FREE, starts the build. Otherwise normalLayout shows
     * selectedExportPrice and starts the build, while plusLayout, labelled FREE, opens
     * PlusActivity.
     */
    private void workRequestButton(){

        final View.OnClickListener requestButtonListener = new View.OnClickListener() {

            @Override
            public void onClick( View v) {

                // Checks run in this order and stop at the first failure: login, first world,
                // build format with full keystore validation, then package names. Only after all
                // pass are projectName filled in and the request sent.
                if(!Core.settingsController.userController.requestLogin(context)) return;

                if( buildConfigs.worldZero == null || buildConfigs.worldZero.isEmpty() ){
                    popupDialog.showError("Ops!", "Please select the world zero", "Ok");
                } else {
                    if(validateBuildType(true)){
                        if(validatePackage()){

                            // projectName is taken from the loaded project on each request, not
                            // from the saved settings.
                            buildConfigs.projectName = ProjectController.getLoadedProjectName();
                            try {
                                // A failure while requesting compilation is only printed. The
                                // button takes no tap while the request is out; the screen closes
                                // once the server has taken it, and a refusal is shown on it, which
                                // stays open with the button given back.
                                v.setEnabled(false);
                                Core.packageBuilder.requestCompilation( new ServiceListener() {
                                    @Override
                                    public void onSucess() {
                                        finish();
                                    }

                                    @Override
                                    public void onError() {
                                        v.setEnabled(true);
                                    }

                                    @Override
                                    public void onProgressChange(int cur, int total) {
                                    }
                                },  context, buildConfigs );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

        };

        // Both layouts contain a price label with id price and a button with id buyButton, which
        // setRequestListener looks up inside each.
        final LinearLayout plusLayout = findViewById(R.id.plusLayout);
        final LinearLayout normalLayout = findViewById(R.id.normalLayout);

        if(Core.settingsController.userController.isPlus()){
            normalLayout.setVisibility(View.GONE);

            setRequestListener(plusLayout, "FREE", requestButtonListener);
        } else {
            normalLayout.setVisibility(View.VISIBLE);

            // Prints the price being shown to standard output each time the normal layout is
            // redrawn.
            System.out.println("Updating view to price " + selectedExportPrice);

            // The price is shown as plain number text, for example 20 before the reply arrives.
            setRequestListener(normalLayout, selectedExportPrice + "", requestButtonListener);
            setRequestListener(plusLayout, "FREE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, PlusActivity.class));
                }
            });
        }

    }

    /**
     * Sets the price text and click listener inside one layout; a layout missing either child
     * skips that step. A later call replaces the earlier listener, which is what allows
     * workRequestButton to run more than once.
     */
    private void setRequestListener(LinearLayout layout, String price, View.OnClickListener listener){
        TextView priceTv = layout.findViewById(R.id.price);
        if(priceTv != null){
            priceTv.setText(price);
        }

        LinearLayout button = layout.findViewById(R.id.buyButton);
        if(button != null){
            button.setOnClickListener(listener);
        }
    }

}
