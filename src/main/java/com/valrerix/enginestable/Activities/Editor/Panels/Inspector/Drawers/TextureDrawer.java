/*
 * Shows an inspector panel for one texture file and edits its import and processing settings, kept
 * as JSON beside the file in "<path>.config". show() loads those settings into texConfig.
 * workTop() inflates the layout, fills in the name, preview and size text, and shows a cached list
 * of option entries whose callbacks read and write texConfig directly. The Apply button first asks
 * for a project save, then on a worker thread decodes the source image, downscales it, runs the
 * enabled effects, writes a ".texture" file, saves the config and has the engine reload the
 * texture. texConfig is shared by the UI thread, the engine thread and that worker thread, and
 * clear() tears down the entries and views.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackCore;
import com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar.SnackMessage;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.Processor.BitmapBuilder;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.BitmapLoader;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * scrollView, scrollContent, topContent, listView, context, layoutInflater and showEntries are not
 * declared here, so they come from Drawer; this class only switches them to a scroll layout and
 * fills scrollContent.
 */
public class TextureDrawer extends Drawer {
    /**
     * Never assigned in this class; clearMid empties and notifies it only when something else has
     * set it.
     */
    public InspectorAdapter adapter;
    /**
     * Stays null until the first showOptions call builds it; every later workTop call, including
     * refreshes from showEntries, reuses this same list rather than building new entries.
     */
    List<InsEntry> optionsEntries = null;
    /**
     * Project-relative path holder: workTop joins its path to the loaded project folder. A null
     * file makes the panel show "Invalid texture", with no config loading and no options.
     */
    private PFile textureFile;
    /**
     * Null until work() runs; afterwards it is the single object that all option callbacks, the
     * engine-thread size lookup and the Apply worker thread mutate, and that saveTexConfig
     * serializes.
     */
    private TextureConfig texConfig;

    /**
     * Only stores the file; the config is not read and no views are touched until show() is
     * called.
     */
    public TextureDrawer(PFile textureFile, View part,
                         LinearLayout topIcons, LinearLayout topContent, RecyclerView listView,
                         Activity context, LayoutInflater layoutInflater) {
        super(part, topIcons, topContent, listView, context, layoutInflater);
        this.textureFile = textureFile;
    }

    @Override
    public void show() {
        // The base show runs first, then work() loads settings and replaces the inherited views
        // with the texture layout.
        super.show();
        work();
    }

    /**
     * Loads texConfig for a non-null file. A missing file, read error or parse error is printed
     * and replaced by defaults, so texConfig is never null whenever textureFile is set. If a later
     * show() fails to load, the previous texConfig is kept because the assignment never happens.
     */
    private void work() {
        if (textureFile != null) {
            try {
                // Same "<path>.config" name that saveTexConfig writes, so settings saved by Apply
                // or the size lookup come back on the next show().
                texConfig = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(textureFile.path + ".config", context), TextureConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also covers a load that succeeds but yields null, such as an empty JSON result.
            if (texConfig == null)
                texConfig = new TextureConfig();
        }

        // Called even for a null file, so the invalid-texture state is still drawn.
        workTop();
    }

    /**
     * Rebuilds the visible panel from texConfig. It is run from work() and again from every
     * showEntries refresh, so it must cope with being called repeatedly.
     */
    private void workTop() {
        scrollView.setVisibility(View.VISIBLE);
        scrollContent.setVisibility(View.VISIBLE);
        topContent.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Clears the old content first so that repeated calls leave exactly one inflated texture
        // layout in scrollContent.
        scrollContent.removeAllViews();
        View currentView = layoutInflater.inflate(R.layout.inspector_texture, null);
        scrollContent.addView(currentView);

        final TextView nameText = currentView.findViewById(R.id.textureName);
        final TextView desc = currentView.findViewById(R.id.desc);
        final ImageView image = currentView.findViewById(R.id.textureView);

        if (textureFile != null) {
            nameText.setText(textureFile.name);
            // The preview path is the loaded project folder plus the relative texture path, with a
            // default drawable and Glide's NONE disk cache strategy passed along.
            ImageUtils.setFromFile(image,
                    ProjectController.getLoadedProjectLocation(context) + "/" + textureFile.path, context, R.drawable.wo_uimage,
                    DiskCacheStrategy.NONE);
            // A zero active or original width means the size has never been recorded, as in a
            // freshly created default config; the size is then read from the texture itself.
            if (texConfig.width == 0 || texConfig.originalWidth == 0) {
                try {
                    // The file is loaded on the engine thread, and only the text update and config
                    // save are posted back to the UI thread. Saving there means the next opening
                    // finds non-zero sizes and skips this step.
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            // The file's own width and height become both the original and the
                            // active size, since no downscaling has been applied yet.
                            FileTexture fileTexture = FileTexture.loadFile(textureFile.path);
                            texConfig.width = fileTexture.getWidth();
                            texConfig.height = fileTexture.getHeight();
                            texConfig.originalWidth = fileTexture.getWidth();
                            texConfig.originalHeight = fileTexture.getHeight();
                            Main.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    desc.setText("Max: " + texConfig.originalWidth + "x" + texConfig.originalHeight + ""
                                            + "\n"
                                            + "Active: " + texConfig.width + "x" + texConfig.height);
                                    saveTexConfig();
                                }
                            });
                        }
                    });
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
            // Runs right after scheduling and does not wait for the engine callback. If width is
            // still 0 here, the text stays blank until the callback sets it. Example: a stored
            // 1024x512 shows "Max: 1024x512" and "Active: 1024x512" right away.
            if (texConfig.width != 0)
                desc.setText("Max: " + texConfig.originalWidth + "x" + texConfig.originalHeight + "\n"
                        + "Active: " + texConfig.width + "x" + texConfig.height);
            else
                desc.setText("");
            // Options are shown only for a real file, so the callbacks built there can assume
            // texConfig is non-null.
            showOptions();
        } else {
            nameText.setText("Invalid texture");
            // No config is loaded on this path, and no option entries are built.
            ImageUtils.setFromResources(image, R.drawable.anchor_remove, context);
        }
    }

    /**
     * Builds the option list once and hands it to showEntries. The order added here is the display
     * order: the Filtering, Flip and Post processing groups, then quality, transparency, the
     * optional hint, realtime modification, max resolution and the Apply button.
     */
    private void showOptions() {
        if (optionsEntries == null) {
            optionsEntries = new LinkedList<>();
            optionsEntries.addAll(getFilter());
            optionsEntries.addAll(getFlip());
            optionsEntries.addAll(getPost());

            // Each setter ignores a null Variable, so a cleared field keeps the previous value.
            // The getter passes the current value as text.
            optionsEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        texConfig.setQuality(variable.int_value);
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + texConfig.getQuality());
                }
            }, "Quality", InsEntry.Type.SLInt));
            // This flag later picks the output format in Apply: PNG when true, JPEG when false.
            optionsEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        texConfig.allowTransparency = variable.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + texConfig.allowTransparency);
                }
            }, "Allow transparency", InsEntry.Type.SLBoolean));
            // The hint depends on the flag at the moment the list is first built; later refreshes
            // reuse the cached list as it was built.
            if (texConfig.allowTransparency) {
                optionsEntries.add(new InsEntry(new MLString(
                        "Consider disabling transparency to reduce loadings",
                        "Considere desativar a transparencia para reduzir loadings").toString(),
                        12, R.color.interface_accent));
            }
            // Only stored in texConfig; nothing in this class reads allowModifications back except
            // its own getter.
            optionsEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null)
                        texConfig.allowModifications = variable.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + texConfig.allowModifications);
                }
            }, "Allow realtime modification", InsEntry.Type.SLBoolean));
            // Labels come from TextureConfig.MaxResolutions in array order, so the index chosen in
            // the list is a valid maxResolutionID.
            List<String> resolutions = new ArrayList<>();
            for (int i : TextureConfig.MaxResolutions)
                resolutions.add("" + i);

            optionsEntries.add(new InsEntry("Max resolution", InsEntry.Type.NoteText));
            // The chosen index is stored as maxResolutionID. get() returns null, and the current
            // choice is shown through the label built from MaxResolutions[maxResolutionID].
            optionsEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        int index = variable.int_value;
                        texConfig.maxResolutionID = index;
                    }
                }

                @Override
                public Variable get() {
                    return null;
                }
            }, "" + TextureConfig.MaxResolutions[texConfig.maxResolutionID], resolutions));
            // The Apply button's setter ignores its Variable and starts the whole processing
            // pipeline from the settings in texConfig.
            optionsEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    // Without an activity from Main.pageToMainListener, Apply does nothing at all.
                    final Activity originalActivity = Main.pageToMainListener.getActivity();
                    if (originalActivity == null)
                        return;
                    // Processing starts only after the save reports success. onError is empty, so
                    // a failed save leaves the texture unprocessed and shows no message.
                    Core.eventListeners.requestSave(originalActivity, new SaveListener() {
                        @Override
                        public void onSuccess(Activity originActivity) {
                            // Decoding, scaling, effects and file writing run on a new plain
                            // thread, away from the UI thread, and texConfig is written from here.
                            new Thread() {
                                @Override
                                public void run() {
                                    // NO_AUTO_CANCEL keeps the message up until it is removed by
                                    // hand, either on the failure path or at the end of the
                                    // success path.
                                    SnackMessage message = new SnackMessage(
                                            "Processing texture...",
                                            "ValreRix",
                                            R.drawable.wo_uimage,
                                            R.color.snackbar_yellow,
                                            SnackMessage.Time.NO_AUTO_CANCEL);
                                    SnackCore.addMessage(message);
                                    Bitmap bitmap;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Decodes the source at textureFile.path each time. A null
                                    // result means the image could not be loaded and leads to the
                                    // failure branch.
                                    bitmap = BitmapLoader.loadOriginalBitmap(context, textureFile.path);

                                    if (bitmap != null) {
                                        int newWidth = bitmap.getWidth();
                                        int newHeight = bitmap.getHeight();
                                        // The decoded size is recorded as the original before any
                                        // scaling, so "Max" in the panel reflects the source
                                        // image.
                                        texConfig.originalWidth = newWidth;
                                        texConfig.originalHeight = newHeight;
                                        // The longer side is compared with the limit, and square
                                        // images take this branch. The ratio is the shorter side
                                        // divided by the longer one.
                                        if (newWidth >= newHeight) {
                                            float ratio = Float.valueOf(newHeight) / Float.valueOf(newWidth);
                                            // Example with a limit of 1024: 2048x1024 gives ratio
                                            // 0.5, so the result is 1024x512. An image already at
                                            // or under the limit keeps its size and is not
                                            // rescaled.
                                            if (newWidth > TextureConfig.MaxResolutions[texConfig.maxResolutionID]) {
                                                newWidth = TextureConfig.MaxResolutions[texConfig.maxResolutionID];
                                                newHeight = (int) (TextureConfig.MaxResolutions[texConfig.maxResolutionID] * ratio);
                                                // The filter argument is false, so Android scales by
                                                // nearest-neighbour sampling rather than bilinear
                                                // filtering.
                                                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                                            }
                                        } else {
                                            // Portrait case, for example 600x1200 with a limit of
                                            // 512: ratio 0.5 gives 256x512. The int cast
                                            // truncates, so 300x1000 with the same limit gives a
                                            // width of 153, from 153.6.
                                            float ratio = Float.valueOf(newWidth) / Float.valueOf(newHeight);
                                            if (newHeight > TextureConfig.MaxResolutions[texConfig.maxResolutionID]) {
                                                newHeight = TextureConfig.MaxResolutions[texConfig.maxResolutionID];
                                                newWidth = (int) (TextureConfig.MaxResolutions[texConfig.maxResolutionID] * ratio);
                                                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                                            }
                                        }
                                        // The active size is what was actually written, and it
                                        // equals the original size when no scaling happened.
                                        texConfig.width = newWidth;
                                        texConfig.height = newHeight;


                                        // Flipping comes before all colour effects. The pre-flip
                                        // bitmap is recycled right after, so flip must return a
                                        // separate bitmap.
                                        if (texConfig.flipX || texConfig.flipY) {
                                            Bitmap flip = BitmapBuilder.flip(bitmap, texConfig.flipX, texConfig.flipY);
                                            bitmap.recycle();
                                            bitmap = flip;
                                        }

                                        // Each enabled effect replaces bitmap with its result, in
                                        // the fixed order below. This order matches the order of
                                        // the groups listed by getPost.
                                        if (texConfig.invertColors)
                                            bitmap = BitmapBuilder.invert(bitmap);

                                        if (texConfig.grayscale)
                                            bitmap = BitmapBuilder.grayscale(bitmap);

                                        // The hue amount comes from the HUE group's slider and is
                                        // used only while allowHUE is set.
                                        if (texConfig.allowHUE)
                                            bitmap = BitmapBuilder.hue(bitmap, texConfig.hue);

                                        if (texConfig.noise)
                                            bitmap = BitmapBuilder.noise(bitmap);

                                        if (texConfig.allowSaturation)
                                            bitmap = BitmapBuilder.saturation(bitmap, texConfig.saturation);

                                        if (texConfig.sepia)
                                            bitmap = BitmapBuilder.sepia(bitmap);

                                        if (texConfig.sharpen)
                                            bitmap = BitmapBuilder.sharpen(bitmap);

                                        if (texConfig.sketch)
                                            bitmap = BitmapBuilder.sketch(bitmap);

                                        if (texConfig.vignette)
                                            bitmap = BitmapBuilder.vignette(bitmap);

                                        if (texConfig.gaussian)
                                            bitmap = BitmapBuilder.gaussian(bitmap);

                                        if (texConfig.allowContrast)
                                            bitmap = BitmapBuilder.contrast(bitmap, texConfig.contrast);

                                        if (texConfig.allowBrightness)
                                            bitmap = BitmapBuilder.brightness(bitmap, texConfig.brightness);

                                        // Channels are passed as 1, 2 and 3 for red, green and
                                        // blue. A boost of 0 skips that channel even when boosting
                                        // is enabled.
                                        if (texConfig.allowBoost) {
                                            if (texConfig.boostRed > 0)
                                                bitmap = BitmapBuilder.boost(bitmap, 1, texConfig.boostRed);
                                            if (texConfig.boostGreen > 0)
                                                bitmap = BitmapBuilder.boost(bitmap, 2, texConfig.boostGreen);
                                            if (texConfig.boostBlue > 0)
                                                bitmap = BitmapBuilder.boost(bitmap, 3, texConfig.boostBlue);
                                        }

                                        // Maps the stored depth index to a level: 0→16, 1→32,
                                        // 2→64, 3→128. Any other value leaves the bitmap
                                        // unchanged.
                                        if (texConfig.allowColorDepth) {
                                            switch (texConfig.colordepth) {
                                                case 0:
                                                    bitmap = BitmapBuilder.cdepth(bitmap, 16);
                                                    break;
                                                case 1:
                                                    bitmap = BitmapBuilder.cdepth(bitmap, 32);
                                                    break;
                                                case 2:
                                                    bitmap = BitmapBuilder.cdepth(bitmap, 64);
                                                    break;
                                                case 3:
                                                    bitmap = BitmapBuilder.cdepth(bitmap, 128);
                                                    break;
                                            }
                                        }

                                        // If an effect step produced null, no file is written, but
                                        // the config is still saved and the success toast still
                                        // shows.
                                        if (bitmap != null) {
                                            // The output sits beside the source in the project
                                            // folder, with the source extension replaced by
                                            // ".texture".
                                            final String newFile = StringUtils.removeExtension(textureFile.path) + ".texture";
                                            String textureLoadPath =
                                                    Core.projectController.getLoadedProjectLocation(context) + "/" +
                                                            newFile;
                                            File textureFile = new File(textureLoadPath);
                                            // The stream closes even when writing fails, and an
                                            // IOException is only printed. JPEG has no alpha
                                            // channel, so transparency is kept only on the PNG
                                            // path, and Android's PNG encoder ignores the quality
                                            // value.
                                            try (FileOutputStream out = new FileOutputStream(textureFile)) {
                                                if (texConfig.allowTransparency) {
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, texConfig.getQuality(), out);
                                                } else {
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, texConfig.getQuality(), out);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Saves the updated original and active sizes, whether or
                                        // not the file write succeeded.
                                        saveTexConfig();

                                        // Only asks the VM to collect; the large intermediate
                                        // bitmaps may or may not be freed immediately.
                                        System.gc();
                                        // If getActivity() returns null, the resulting exception
                                        // is caught and printed, so the engine reload below still
                                        // runs.
                                        try {
                                            Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, "Texture configurations saved.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } catch (Error | Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The reload is posted to the engine thread, matching
                                        // where the size lookup in workTop loads textures.
                                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // textureFile here is the field: the local File of
                                                    // the same name was scoped to the earlier block. The
                                                    // reload uses the source path, and a
                                                    // TextureException is only printed.
                                                    TextureManager.loadTexture(textureFile.path).reloadImmediate();
                                                } catch (TextureException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        // Failure path: the config is still saved, and the
                                        // processing message is swapped for a short red failure
                                        // message.
                                        saveTexConfig();
                                        SnackCore.removeMessage(message);
                                        SnackCore.addMessage(new SnackMessage(
                                                "Failed to prepare texture",
                                                "ValreRix",
                                                R.drawable.wo_uimage,
                                                R.color.snackbar_red,
                                                SnackMessage.Time.SHORT));
                                        // Returning here skips the removal below, because this
                                        // path already removed the processing message.
                                        return;
                                    }
                                    // The only place the success path removes the no-auto-cancel
                                    // processing message.
                                    SnackCore.removeMessage(message);
                                }
                            }.start();
                        }

                        @Override
                        public void onError(Activity originActivity) {

                        }
                    });
                }

                @Override
                public Variable get() {
                    return null;
                }
            }, "Apply", InsEntry.Type.Button));
        }
        // Shows the cached list without a new build. A refresh re-runs workTop, which re-inflates
        // the layout, rechecks the size and calls back into this method with the same entries.
        showEntries(optionsEntries, scrollContent, false, new EntriesListener() {
            @Override
            public void onRefresh(List<InsEntry> entries) {
                workTop();
            }
        });
    }

    /**
     * Serializes the whole texConfig to "<path>.config", the file work() reads. It is reached only
     * on paths where textureFile is non-null, and it is called from the UI thread, the engine
     * thread's UI callback and the Apply worker thread.
     */
    private void saveTexConfig() {
        Core.classExporter.exportJson(textureFile.path + ".config", Core.classExporter.getBuilder().toJson(texConfig), context);
    }

    /**
     * Builds one "Filtering" group holding the filter and wrap pickers and the mipmap switch.
     * Picker labels are index-aligned with the setters' if-chains.
     */
    public List<InsEntry> getFilter() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry filtering = new InsEntry(new InsComponent("Filtering", true));
        // The same panel topbar colour is set on every group built in this class.
        filtering.insComponent.topbarColor = R.color.interface_panel;

        //Filter
        List<String> filters = new ArrayList<>();
        filters.add("Pixel");
        filters.add("BiLinear");
        filters.add("TriLinear");
        filtering.insComponent.entries.add(new InsEntry("Filter", InsEntry.Type.NoteText));
        // Index 0 ("Pixel") maps to Filter.Nearest, 1 to BiLinear and 2 to TriLinear; any other
        // index leaves the filter as it was. The current choice is shown through getFilterName.
        filtering.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    int index = variable.int_value;
                    if (index == 0)
                        texConfig.filter = TextureConfig.Filter.Nearest;
                    else if (index == 1)
                        texConfig.filter = TextureConfig.Filter.BiLinear;
                    else if (index == 2)
                        texConfig.filter = TextureConfig.Filter.TriLinear;
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, getFilterName(), filters));
        //Wrap
        List<String> wrap = new ArrayList<>();
        wrap.add("Clamp");
        wrap.add("Repeat");
        wrap.add("MirrorRepeat");
        filtering.insComponent.entries.add(new InsEntry("Wrap", InsEntry.Type.NoteText));
        // Index 0 is Clamp, 1 is Repeat and 2 is MirrorRepeat, with other indices ignored.
        // getWrapName supplies the label of the current choice.
        filtering.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    int index = variable.int_value;
                    if (index == 0)
                        texConfig.wrap = TextureConfig.Wrap.Clamp;
                    else if (index == 1)
                        texConfig.wrap = TextureConfig.Wrap.Repeat;
                    else if (index == 2)
                        texConfig.wrap = TextureConfig.Wrap.MirrorRepeat;
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, getWrapName(), wrap));
        //Others
        filtering.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.genMipmaps = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.genMipmaps);
            }
        }, "Mipmaps", InsEntry.Type.SLBoolean));
        // Returned as a one-element list so showOptions can addAll it the same way as the other
        // builders.
        out.add(filtering);
        return out;
    }

    /**
     * Builds the "Flip" group. Both flags are read in Apply, where flipping runs before every
     * other effect.
     */
    public List<InsEntry> getFlip() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry flip = new InsEntry(new InsComponent("Flip", true));
        flip.insComponent.topbarColor = R.color.interface_panel;

        flip.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.flipX = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.flipX);
            }
        }, "Flip x", InsEntry.Type.SLBoolean));
        flip.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.flipY = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.flipY);
            }
        }, "Flip y", InsEntry.Type.SLBoolean));

        out.add(flip);

        return out;
    }

    /**
     * Collects every effect group. Their order here is the same as the order Apply runs them in,
     * so keep the two in step when adding an effect.
     */
    public List<InsEntry> getPost() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry post = new InsEntry(new InsComponent("Post processing", true));
        post.insComponent.topbarColor = R.color.interface_panel;
        post.insComponent.entries.addAll(getInvert());
        post.insComponent.entries.addAll(getGrayscale());
        post.insComponent.entries.addAll(getHUE());
        post.insComponent.entries.addAll(getNoise());
        post.insComponent.entries.addAll(getSaturation());
        post.insComponent.entries.addAll(getSepia());
        post.insComponent.entries.addAll(getSharpen());
        post.insComponent.entries.addAll(getSketch());
        post.insComponent.entries.addAll(getVignette());
        post.insComponent.entries.addAll(getGaussian());
        post.insComponent.entries.addAll(getConstrast());
        post.insComponent.entries.addAll(getBrightness());
        post.insComponent.entries.addAll(getBoost());
        post.insComponent.entries.addAll(getColorDepth());
        out.add(post);
        return out;
    }

    /**
     * Each on/off group is built from the flag's value at this moment plus a callback that reads
     * and writes that flag. Here the getter passes a boolean, unlike the text values used by the
     * sliders.
     */
    public List<InsEntry> getGrayscale() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry grayscale = new InsEntry(new InsComponent("Grayscale", texConfig.grayscale, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.grayscale = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.grayscale);
            }
        }));
        grayscale.insComponent.topbarColor = R.color.interface_panel;
        out.add(grayscale);
        return out;
    }

    /**
     * The local is named grayscale, but this group controls invertColors, the first effect Apply
     * runs.
     */
    public List<InsEntry> getInvert() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry grayscale = new InsEntry(new InsComponent("Invert colors", texConfig.invertColors, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.invertColors = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.invertColors);
            }
        }));
        grayscale.insComponent.topbarColor = R.color.interface_panel;
        out.add(grayscale);
        return out;
    }

    public List<InsEntry> getNoise() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry noise = new InsEntry(new InsComponent("Noise", texConfig.noise, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.noise = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.noise);
            }
        }));
        noise.insComponent.topbarColor = R.color.interface_panel;
        out.add(noise);
        return out;
    }

    /**
     * The group's switch sets allowHUE, and the nested slider sets hue, created with 0 and 360.
     * The slider value matters only while the switch is on.
     */
    public List<InsEntry> getHUE() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry hue = new InsEntry(new InsComponent("HUE", texConfig.allowHUE, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowHUE = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowHUE);
            }
        }));
        hue.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.hue = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.hue);
            }
        }, "Value ", InsEntry.Type.SLIntSlider, 0.0F, 360.0F, 0.0F));
        hue.insComponent.topbarColor = R.color.interface_panel;
        out.add(hue);
        return out;
    }

    /**
     * Same pattern as HUE: allowSaturation gates use of the saturation slider value, created with
     * 0 and 200.
     */
    public List<InsEntry> getSaturation() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry grayscale = new InsEntry(new InsComponent("Saturation", texConfig.allowSaturation, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowSaturation = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowSaturation);
            }
        }));
        grayscale.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.saturation = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.saturation);
            }
        }, "Value ", InsEntry.Type.SLIntSlider, 0.0F, 200.0F, 0.0F));
        grayscale.insComponent.topbarColor = R.color.interface_panel;
        out.add(grayscale);
        return out;
    }

    public List<InsEntry> getSepia() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry sepia = new InsEntry(new InsComponent("Sepia", texConfig.sepia, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.sepia = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.sepia);
            }
        }));
        sepia.insComponent.topbarColor = R.color.interface_panel;
        out.add(sepia);
        return out;
    }

    public List<InsEntry> getSharpen() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry sharpen = new InsEntry(new InsComponent("Sharpen", texConfig.sharpen, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.sharpen = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.sharpen);
            }
        }));
        sharpen.insComponent.topbarColor = R.color.interface_panel;
        out.add(sharpen);
        return out;
    }

    public List<InsEntry> getSketch() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry sketch = new InsEntry(new InsComponent("Sketch", texConfig.sketch, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.sketch = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.sketch);
            }
        }));
        sketch.insComponent.topbarColor = R.color.interface_panel;
        out.add(sketch);
        return out;
    }

    public List<InsEntry> getVignette() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry vignette = new InsEntry(new InsComponent("Vignette", texConfig.vignette, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.vignette = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.vignette);
            }
        }));
        vignette.insComponent.topbarColor = R.color.interface_panel;
        out.add(vignette);
        return out;
    }

    public List<InsEntry> getGaussian() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry gaussian = new InsEntry(new InsComponent("Gaussian", texConfig.gaussian, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.gaussian = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.gaussian);
            }
        }));
        gaussian.insComponent.topbarColor = R.color.interface_panel;
        out.add(gaussian);
        return out;
    }

    /**
     * Unlike hue and saturation, the contrast slider is created with -100 and 100, so the stored
     * value can be negative.
     */
    public List<InsEntry> getConstrast() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry constrast = new InsEntry(new InsComponent("Constrast", texConfig.allowContrast, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowContrast = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowContrast);
            }
        }));
        constrast.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.contrast = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.contrast);
            }
        }, "Value ", InsEntry.Type.SLIntSlider, -100.0F, 100.0F, 0.0F));
        constrast.insComponent.topbarColor = R.color.interface_panel;
        out.add(constrast);
        return out;
    }

    /**
     * Brightness is built with the same -100 to 100 slider as contrast, and is applied right after
     * contrast in Apply.
     */
    public List<InsEntry> getBrightness() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry brightness = new InsEntry(new InsComponent("Brightness", texConfig.allowBrightness, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowBrightness = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowBrightness);
            }
        }));
        brightness.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.brightness = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.brightness);
            }
        }, "Value ", InsEntry.Type.SLIntSlider, -100.0F, 100.0F, 0.0F));
        brightness.insComponent.topbarColor = R.color.interface_panel;
        out.add(brightness);
        return out;
    }

    /**
     * One switch plus three channel sliders created with 0 and 150. Apply skips any channel left
     * at 0.
     */
    public List<InsEntry> getBoost() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry boost = new InsEntry(new InsComponent("Boost", texConfig.allowBoost, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowBoost = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowBoost);
            }
        }));
        boost.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.boostRed = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.boostRed);
            }
        }, "Red ", InsEntry.Type.SLIntSlider, 0.0F, 150.0F, 0.0F));
        boost.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.boostGreen = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.boostGreen);
            }
        }, "Green ", InsEntry.Type.SLIntSlider, 0.0F, 150.0F, 0.0F));
        boost.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.boostBlue = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.boostBlue);
            }
        }, "Blue ", InsEntry.Type.SLIntSlider, 0.0F, 150.0F, 0.0F));
        boost.insComponent.topbarColor = R.color.interface_panel;
        out.add(boost);
        return out;
    }

    /**
     * The stored slider value is the index that Apply's switch maps to depth levels 16, 32, 64 and
     * 128. Values outside 0 to 3 apply nothing.
     */
    public List<InsEntry> getColorDepth() {
        List<InsEntry> out = new LinkedList<>();
        InsEntry colordepth = new InsEntry(new InsComponent("Color depth", texConfig.allowColorDepth, new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.allowColorDepth = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", texConfig.allowColorDepth);
            }
        }));
        colordepth.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null)
                    texConfig.colordepth = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + texConfig.colordepth);
            }
        }, "Depth ", InsEntry.Type.SLIntSlider, 0.0F, 4.0F, 0.0F));
        colordepth.insComponent.topbarColor = R.color.interface_panel;
        out.add(colordepth);
        return out;
    }

    /**
     * Gives the label matching the current filter, using the same names as the list in getFilter,
     * so Nearest shows as "Pixel".
     */
    private String getFilterName() {
        switch (texConfig.filter) {
            case Nearest:
                return "Pixel";
            case BiLinear:
                return "BiLinear";
            case TriLinear:
                return "TriLinear";
            default:
                return "Unknown";
        }
    }

    /**
     * Gives the label matching the current wrap mode, using the same names as the list in
     * getFilter.
     */
    private String getWrapName() {
        switch (texConfig.wrap) {
            case Clamp:
                return "Clamp";
            case Repeat:
                return "Repeat";
            case MirrorRepeat:
                return "MirrorRepeat";
            default:
                return "Unknown";
        }
    }

    /**
     * Empties the adapter if present, destroys each built entry and removes the inflated layout.
     * The optionsEntries list itself is kept, not set back to null.
     */
    private void clearMid() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Options are only built for a valid texture
        if (optionsEntries != null)
            for (InsEntry entry : optionsEntries)
                if (entry != null)
                    entry.destroy();
        scrollContent.removeAllViews();
    }

    /**
     * The base class clears first, then this drawer's own adapter, entries and views.
     */
    @Override
    public void clear(boolean fullClean) {
        super.clear(fullClean);
        clearMid();
    }
}
