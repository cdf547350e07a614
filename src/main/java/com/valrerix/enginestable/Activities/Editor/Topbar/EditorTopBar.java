/*
 * Builds the editor's top bar: it fills three element lists (left, middle, right) in the
 * constructor, then draws them into three layouts once init supplies them. The constructor also
 * publishes a static StaticCalls object, so other code can add or remove bar elements at run time;
 * each such request runs on the UI thread and also updates the matching list. The play, pause and
 * stop toggles form one group whose clicks drive the game controller. A controller listener moves
 * the group's selection back in step with the game state. Most buttons check that a world is
 * loaded, request an editor interstitial and open an anchored floating panel over the world's
 * settings.
 */
package com.valrerix.enginestable.Activities.Editor.Topbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrerix.enginestable.Activities.Editor.BuildAPKActivity.BuildProjectActivity;
import com.valrerix.enginestable.Activities.Editor.Extensions.ContextMenuWorker;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButton;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButtonListener;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBSpace;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggle;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleGroup;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleGroupListener;
import com.valrerix.enginestable.Activities.Editor.Panels.BakeGeneratorPanel.BakeGeneratorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.ClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.ClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DSettings;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.FogSettingsPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.LightSettingsPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.PhysicsSettingsPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.PostSettingsPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.SkyboxSettingsPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.EventListeners.SaveListener;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.GameController.GameControllerInterface;
import com.valrerix.enginestable.Core.Components.GameController.GameControllerListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Engine.World.Settings.NavMeshSettings;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.DateTime.TimeDate;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.PopupMenu.Listener;
import com.valrerix.enginestable.Utils.PopupMenu.PopupMenu;
import com.valrerix.enginestable.Utils.ZipC.ZipUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Owns the bar's element lists and the layouts they are drawn into; init must be called before any
 * element is drawn or removed.
 */
public class EditorTopBar {

    /**
     * Gap, in dp, drawn after every element; it is converted to pixels for the current context
     * when each space is made.
     */
    public static final int MICRO_SPACE_DP = 2;
    /**
     * Assigned in every constructor call, so only the most recently built bar receives calls made
     * through it.
     */
    public static StaticCalls staticCalls;
    /**
     * Each list keeps its elements in draw order; inflateElements walks them front to back, and
     * the StaticCalls methods use them to skip elements that are already present.
     */
    private final List<TBElement> leftElementList = new LinkedList<>();
    private final List<TBElement> middleElementList = new LinkedList<>();
    private final List<TBElement> rightElementList = new LinkedList<>();
    private Context context;
    private Activity activity;
    private LinearLayout leftContent;
    private LayoutInflater layoutInflater;
    private LinearLayout middleContent;
    private LinearLayout rightContent;
    /**
     * Holds three toggles at indices 0, 1 and 2; the click handler and the controller listener
     * both address them by these indices.
     */
    private TBToggleGroup playGroup;
    /**
     * Flipped by each tap on the openCM image; setBarSize picks the arrow icon and tint from it,
     * and the same value is passed to openCloseTopbar.
     */
    private boolean cmOpen = false;
    private ImageView openCM;

    /**
     * Only fills the element lists; nothing is drawn until init receives the layouts. Listeners
     * built here capture this activity parameter, so they keep using it even if init is later
     * given a different activity.
     */
    public EditorTopBar(Activity activity) {
        this.activity = activity;
        this.context = activity;

        // Each method posts its work to the UI thread and then draws or removes views in the
        // layouts, so calling it before init has set those layouts and the inflater will fail.
        staticCalls = new StaticCalls() {
            @Override
            public void inflateLeftElement(final TBElement element) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Duplicate requests are ignored, so an element appears at most once in
                        // this side's list and is drawn only once.
                        if (leftElementList.contains(element)) return;

                        leftElementList.add(element);
                        EditorTopBar.this.inflateLeftElement(element);
                    }
                });
            }

            @Override
            public void inflateMiddleElement(final TBElement element) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (middleElementList.contains(element)) return;

                        middleElementList.add(element);
                        EditorTopBar.this.inflateMiddleElement(element);
                    }
                });
            }

            @Override
            public void inflateRightElement(final TBElement element) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rightElementList.contains(element)) return;

                        rightElementList.add(element);
                        EditorTopBar.this.inflateRightElement(element);
                    }
                });
            }

            // The element is checked against all three lists, so it is removed from every side it
            // was added to, not only the first match; an element that is in no list is ignored.
            @Override
            public void deflateElement(final TBElement element) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (leftElementList.contains(element)) {
                            leftElementList.remove(element);
                            EditorTopBar.this.deflateLeftElement(element);
                        }

                        if (middleElementList.contains(element)) {
                            middleElementList.remove(element);
                            EditorTopBar.this.deflateMiddleElement(element);
                        }

                        if (rightElementList.contains(element)) {
                            rightElementList.remove(element);
                            EditorTopBar.this.deflateRightElement(element);
                        }
                    }
                });
            }

            // Converts the fixed 4 dp spacing with the context from Main.pageToMainListener, not
            // with this bar's own context.
            @Override
            public int getElementSpacingPixels() {
                return Mathf.dpToPx(4, Main.pageToMainListener.getContext());
            }

            @Override
            public int getElementSpacingDP() {
                return 4;
            }
        };

        // Runs before the left spacer is added, so the play group becomes the first entry in the
        // left list.
        inflatePlayButtons(activity);

        //LEFT SIDE
        leftElementList.add(new TBSpace(Mathf.dpToPx(0, context)));
        // Saves through the shared save request; only a successful save shows the toast and asks
        // for an interstitial, and a failed save is silently ignored.
        leftElementList.add(new TBButton(R.drawable.diskette, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                Core.eventListeners.requestSave(activity, new SaveListener() {
                    @Override
                    public void onSuccess(Activity activity) {
                        Toast.makeText(activity, "Project saved!", Toast.LENGTH_SHORT).show();
                        AdmobAds.wantEditorInterstitial();
                    }

                    @Override
                    public void onError(Activity activity) {
                    }
                });
            }
        }, TBButton.Connector.Disconnected, context));

        //RIGHT SIDE
        rightElementList.add(new TBButton(R.drawable.light_settings, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                // Each world settings button below follows the same pattern: with no loaded world
                // it only shows a toast. Otherwise it opens a panel anchored below the button,
                // passing the two float values that differ per panel.
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    PopupUtils.inflateAnchoredFloatingPanel(view, new LightSettingsPanel(WorldController.loadedWorld.getLigthSettings()), PopupUtils.AnchorSide.Below, 0.3f, 0.8f);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Left, context));

        // Light, skybox and post panels all receive the same light settings object from the world,
        // so they edit one shared settings instance.
        rightElementList.add(new TBButton(R.drawable.skybox_settings, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    PopupUtils.inflateAnchoredFloatingPanel(view, new SkyboxSettingsPanel(WorldController.loadedWorld.getLigthSettings()), PopupUtils.AnchorSide.Below, 0.3f, 0.7f);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Middle, context));

        rightElementList.add(new TBButton(R.drawable.fog_settings, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    // The fog panel also gets the world's light settings object, so fog values
                    // live there too.
                    LigthSettings ligthSettings = WorldController.loadedWorld.getLigthSettings();

                    PopupUtils.inflateAnchoredFloatingPanel(view, new FogSettingsPanel(ligthSettings), PopupUtils.AnchorSide.Below, 0.3f, 0.5f);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Middle, context));

        rightElementList.add(new TBButton(R.drawable.ssao_settings, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    PopupUtils.inflateAnchoredFloatingPanel(view, new PostSettingsPanel(WorldController.loadedWorld.getLigthSettings()), PopupUtils.AnchorSide.Below, 0.3f, 0.7f);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Middle, context));

        rightElementList.add(new TBButton(R.drawable.gravity_white, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    PopupUtils.inflateAnchoredFloatingPanel(view, new PhysicsSettingsPanel(WorldController.loadedWorld.getPhysicsSettings()), PopupUtils.AnchorSide.Below, 0.3f, 0.6f);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Middle, context));

        // Here the panel is built from the NavMeshSettings class and the world's live nav-mesh
        // settings object rather than from a dedicated panel type. Both callbacks are empty, so
        // this bar reacts neither to value changes nor to the panel closing.
        rightElementList.add(new TBButton(R.drawable.route_white, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    PopupUtils.inflateAnchoredFloatingPanel(view, NavMeshSettings.class, WorldController.loadedWorld.getNavMeshSettings(), "NavMesh settings", PopupUtils.AnchorSide.Below, new ClassPanelCallbacks() {
                        @Override
                        public void onValueChange(ClassPanel panel) {
                        }

                        @Override
                        public void onDetach(ClassPanel panel) {
                        }
                    });
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Middle, context));


        // The seven world buttons, from light to bake, use the connectors Left, Middle five times,
        // then Right, the same pattern the three play toggles use.
        rightElementList.add(new TBButton(R.drawable.bake, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                if (WorldController.loadedWorld != null) {
                    AdmobAds.wantEditorInterstitial();
                    BakeGeneratorPanel.show(context);
                } else
                    Toast.makeText(context, "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Right, context));

        // Its own width is zero dp, but inflateRightElement still draws a micro space after it, so
        // it adds one extra 2 dp gap between the groups.
        rightElementList.add(new TBSpace(Mathf.dpToPx(0, context)));

        rightElementList.add(new TBButton(R.drawable.new_object_v2, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                AdmobAds.wantEditorInterstitial();
                PopupMenu popupMenu = new PopupMenu(activity, view);

                // The chosen item's string id is passed to every ContextMenuWorker handler in
                // turn; which of them acts on it is decided inside those handlers.
                popupMenu.show(R.menu.cm_new, new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String stringId) {
                        ContextMenuWorker.catch3DObjectsMenu(stringId);
                        ContextMenuWorker.catchVoxelMenu(stringId);
                        ContextMenuWorker.catchParticlesMenu(stringId);
                        ContextMenuWorker.catch2DObjectsMenu(stringId);
                        ContextMenuWorker.catchComplexMenu(stringId);
                        ContextMenuWorker.catchSoundMenu(stringId);
                        ContextMenuWorker.catchLightMenu(stringId);
                        ContextMenuWorker.catchSupremeUIMenu(stringId);
                        ContextMenuWorker.catchOuOfMenu(stringId);
                        ContextMenuWorker.catchSupremeAssetsMenu(stringId);
                    }
                });
            }
        }, TBButton.Connector.Disconnected, context));

        rightElementList.add(new TBSpace(Mathf.dpToPx(0, context)));

        rightElementList.add(new TBButton(R.drawable.profiler, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                AdmobAds.wantEditorInterstitial();
                PopupUtils.inflateAnchoredFloatingPanel(view, new ProfilerV2(), PopupUtils.AnchorSide.Below, 0.3f, 0.5f);
            }
        }, TBButton.Connector.Disconnected, context));

        rightElementList.add(new TBSpace(Mathf.dpToPx(0, context)));

        // Edits the static Panel3DView.settings object through a class-driven panel, so changes
        // apply to every 3D view that reads that static field.
        rightElementList.add(new TBButton(R.drawable.setting_3d_editor, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                AdmobAds.wantEditorInterstitial();
                PopupUtils.inflateAnchoredFloatingPanel(view, Editor3DSettings.class, Panel3DView.settings, "Editor3D Settings", PopupUtils.AnchorSide.Below, new ClassPanelCallbacks() {
                    @Override
                    public void onValueChange(ClassPanel panel) {
                    }

                    @Override
                    public void onDetach(ClassPanel panel) {
                    }
                }, 0.3f, 0.8f);
            }
        }, TBButton.Connector.Disconnected, context));

        rightElementList.add(new TBButton(R.drawable.app_settings, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                AdmobAds.wantEditorInterstitial();
                Inspector.openGameSettings();
                Toast.makeText(context, "Open properties panel.", Toast.LENGTH_SHORT).show();
            }
        }, TBButton.Connector.Disconnected, context));

        // Opens the build screen with the constructor's activity and requests no interstitial
        // first.
        rightElementList.add(new TBButton(R.drawable.apk_builder, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                Intent intent = new Intent(activity, BuildProjectActivity.class);
                activity.startActivity(intent);
            }
        }, TBButton.Connector.Disconnected, context));

        // Saving happens first, so the backup zips the state that was just written; if the save
        // fails, no backup is made.
        rightElementList.add(new TBButton(R.drawable.save_backup, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                Core.eventListeners.requestSave(activity, new SaveListener() {
                    @Override
                    public void onSuccess(Activity savedActivity) {
                        // The dialog is built on the constructor's activity, not on the
                        // savedActivity passed to this callback.
                        SweetAlertDialog sd = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);

                        sd.setTitleText("Compressing project backup").setContentText("Please wait while we export a backup of your project.").show();
                        // Made non-cancelable after show, so until the zip thread dismisses it the
                        // user cannot close the dialog while the archive is written.
                        sd.setCancelable(false);

                        // Zipping runs on a new thread so the UI thread stays free to animate the
                        // progress dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String projectName = ProjectController.getLoadedProjectName();
                                String targetPath = Core.settingsController.editor.getBackupsDirectory(activity);

                                // The archive name is the project name, a space, the current time
                                // string and the BACKUP suffix; for a project named Demo it begins
                                // with "Demo " followed by the timestamp.
                                ZipUtils.createZip(ProjectController.getProjectLocation(projectName, activity), targetPath, projectName + " " + TimeDate.getCurrentTimeNonSpecialC() + FormatDictionaries.BACKUP);

                                // Toasts and dialog dismissal must run on the UI thread, so the
                                // result is posted through the activity returned by
                                // Main.pageToMainListener.
                                Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "Backup created successfully", Toast.LENGTH_SHORT).show();

                                        sd.dismissWithAnimation();
                                    }
                                });

                            }
                        }).start();
                    }

                    @Override
                    public void onError(Activity savedActivity) {

                    }
                });
            }
        }, TBButton.Connector.Disconnected, context));

        rightElementList.add(new TBButton(R.drawable.interrogation, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                Main.pageToMainListener.openLegalInformation();
            }
        }, TBButton.Connector.Disconnected, context));

    }

    /**
     * Builds the stop, pause and play toggles and registers a game controller listener that keeps
     * their selection in sync with the game state.
     */
    private void inflatePlayButtons(final Activity activity) {
        playGroup = new TBToggleGroup(context, new TBToggleGroupListener() {
            @Override
            public void onToggleChange(TBToggle button, int index, Context context) {
                AdmobAds.wantEditorInterstitial();
                // Index 0 is built with the stop icon, 1 with pause and 2 with play; each case
                // reads the static GameController flags to choose an action.
                switch (index) {
                    case 0: {

                        // A paused game is stopped first, before the running check, so stop works
                        // from the paused state too.
                        if (GameController.paused) {
                            Core.gameController.stopGame(context);
                            break;
                        }

                        // A game that is running and not scheduled is stopped; when it is running
                        // and scheduleGameRunning is set, every check in this case fails and
                        // nothing happens.
                        if (GameController.gameRunning && !GameController.scheduleGameRunning) {
                            Core.gameController.stopGame(context);
                            break;
                        }

                        // A game may only start while no script compilation is running; otherwise
                        // the user gets a two-language message and the game stays stopped.
                        if (!GameController.gameRunning) {
                            if (JCompiler.isCompiling()) {
                                Toast.makeText(context, new MLString("Please wait scripts compiler to finish.", "Por favor espere os scripts terminarem de compilar.").toString(), Toast.LENGTH_SHORT).show();
                            } else
                                Core.gameController.startGame(activity);
                            break;
                        }
                        break;
                    }
                    // Pausing only applies to a running game that is not scheduled; in any other
                    // state the tap changes nothing in the controller.
                    case 1: {
                        if (GameController.gameRunning && !GameController.scheduleGameRunning) {
                            Core.gameController.pauseGame(context);
                        }

                        break;
                    }
                    // Play acts as a three-way switch: it resumes a paused game, starts a stopped
                    // one, and stops one that is already running.
                    case 2: {

                        if (GameController.paused) {
                            Core.gameController.unPauseGame(context);
                            break;
                        }

                        // Starting also requires scheduleGameRunning to be false, so while a start
                        // is pending a tap skips this branch and falls through to the running
                        // check below.
                        if (!GameController.gameRunning && !GameController.scheduleGameRunning) {
                            if (JCompiler.isCompiling()) {
                                Toast.makeText(context, new MLString("Please wait scripts compiler to finish.", "Por favor espere os scripts terminarem de compilar.").toString(), Toast.LENGTH_SHORT).show();
                            } else
                                Core.gameController.startGame(activity);
                            break;
                        }

                        if (GameController.gameRunning) {
                            Core.gameController.stopGame(context);
                        }
                        break;
                    }
                }
            }
        });

        // Insertion order fixes the indices used above: stop is 0, pause is 1, play is 2.
        playGroup.addElement(new TBToggle(R.drawable.topbar_stop, TBButton.Connector.Left, context));
        playGroup.addElement(new TBToggle(R.drawable.topbar_pause, TBButton.Connector.Middle, context));
        playGroup.addElement(new TBToggle(R.drawable.topbar_play, TBButton.Connector.Right, context));

        leftElementList.add(playGroup);

        // The listener receives this bar as well as the callbacks; each callback posts its
        // selection change to the UI thread because the controller may fire them from another
        // thread.
        Core.gameController.registerListener(new GameControllerListener(this, new GameControllerInterface() {
            @Override
            public void onStop() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // After a stop the stop toggle is selected and pause is hidden, the same
                        // state inflateElements sets on first draw.
                        playGroup.setSelected(0, false);
                        playGroup.hideElement(1);

                    }
                });
            }

            @Override
            public void onPause() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the selection moves to pause; pause stays visible, so the user can
                        // still see which state is active.
                        playGroup.setSelected(1, false);

                    }
                });
            }

            @Override
            public void onUnpause() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        playGroup.setSelected(2, false);

                    }
                });
            }

            @Override
            public void onPlay() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Starting play selects the play toggle and shows the pause toggle that
                        // stop and the first draw hide.
                        playGroup.setSelected(2, false);
                        playGroup.showElement(1);
                    }
                });
            }
        }));

    }

    /**
     * Builds a two-step delete: the bin button reveals a confirm button, and only the confirm
     * button destroys the selected object.
     */
    private void inflateDeleteButton() {
        // A one-element array lets the anonymous listeners below replace the handler reference;
        // setting it to null is the signal that stops the polling loop.
        final Handler[] deleteHandler = new Handler[1];

        // Destroys the inspector's selected object, clears the selection through the event
        // listeners and hides itself, then nulls the handler so the polling runnable stops posting
        // itself again.
        final TBButton deleteConfirmButton = new TBButton(R.drawable.check_mark, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                ObjectUtils.destroy(Core.editor.inspectorConfig.selectedGameObject);
                Core.eventListeners.selectGameObject(null);
                button.hide();

                if (deleteHandler[0] != null)
                    deleteHandler[0] = null;
            }
        }, TBButton.Connector.Right, context);

        deleteConfirmButton.setDefaultColor(R.color.interface_cv_buttons_green_selected);
        deleteConfirmButton.setDefaultColor(R.color.mp_item_cancel1);
        // Starts hidden, so the first tap on the bin only reveals it.
        deleteConfirmButton.hide();

        leftElementList.add(new TBButton(R.drawable.bin, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {

                // A second tap on the bin while the confirm button is visible cancels the delete
                // and ends the polling loop.
                if (deleteConfirmButton.isVisible()) {
                    deleteConfirmButton.hide();
                    if (deleteHandler[0] != null)
                        deleteHandler[0] = null;
                    return;
                }

                deleteConfirmButton.show();

                // Polling starts only when no handler is active, so repeated reveals never start a
                // second loop.
                if (deleteHandler[0] == null) {
                    deleteHandler[0] = new Handler();

                    // Hides the confirm button as soon as any touch is detected
                    final Runnable touchChecker = new Runnable() {
                        @Override
                        public void run() {
                            // Polls every 50 ms; the first touch found pressed or down hides the
                            // confirm button and ends the loop. Null touches are skipped.
                            for (int i = 0; i < Input.touchCount(); i++) {
                                Touch touch = Input.getTouch(i);
                                if (touch == null) continue;
                                if (touch.isPressed() || touch.isDown()) {
                                    deleteConfirmButton.hide();
                                    if (deleteHandler[0] != null)
                                        deleteHandler[0] = null;
                                    return;
                                }
                            }

                            // Reposting happens only while the handler is still set, so clearing
                            // it anywhere else ends the loop after at most one more check.
                            if (deleteHandler[0] != null)
                                deleteHandler[0].postDelayed(this, 50);
                        }
                    };

                    deleteHandler[0].postDelayed(touchChecker, 50);
                }
            }
        }, TBButton.Connector.Disconnected, context));

        // Added right after the bin, so the two are drawn side by side in the left layout.
        leftElementList.add(deleteConfirmButton);
    }

    /**
     * Must run before any StaticCalls method, because it supplies the layouts and the inflater
     * they draw into; it replaces the activity and context the constructor stored.
     */
    public void init(final LinearLayout leftContent, LinearLayout middleContent, LinearLayout rightContent, ImageView openCM, final Activity activity) {

        this.activity = activity;
        this.leftContent = leftContent;
        this.middleContent = middleContent;
        this.rightContent = rightContent;
        this.context = activity;
        this.openCM = openCM;
        // The inflater must exist before inflateElements, which passes it to every element's draw
        // call.
        layoutInflater = LayoutInflater.from(activity);

        // Draws every element gathered by the constructor, so elements added to the lists after
        // this point appear only through StaticCalls.
        inflateElements();

        openCM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the stored state, redraws the arrow, and tells the main page to
                // open or close the top bar accordingly.
                cmOpen = !cmOpen;
                setBarSize();
                Main.pageToMainListener.openCloseTopbar(cmOpen);
            }
        });

        // Sets the icon once at start; cmOpen is false at first, so the bar shows the up arrow
        // with the high-text tint.
        setBarSize();
    }

    /**
     * Open shows the down arrow with the primary color; closed shows the up arrow with the
     * high-text color.
     */
    private void setBarSize() {

        if (cmOpen) {
            ImageUtils.setColorFilter(this.openCM, activity, R.color.editor3d_v2_primary);
            ImageUtils.setFromResourcesWithoutGlide(this.openCM, R.drawable.down_arrow, activity);
        } else {
            ImageUtils.setColorFilter(this.openCM, activity, R.color.editor3d_v2_high_text_color);
            ImageUtils.setFromResourcesWithoutGlide(this.openCM, R.drawable.up_arrow, activity);
        }
    }

    /**
     * Clearing all three layouts first means a repeated call redraws each element once rather than
     * stacking duplicate views.
     */
    private void inflateElements() {

        leftContent.removeAllViews();
        middleContent.removeAllViews();
        rightContent.removeAllViews();

        for (int i = 0; i < leftElementList.size(); i++)
            inflateLeftElement(leftElementList.get(i));

        for (int i = 0; i < middleElementList.size(); i++)
            inflateMiddleElement(middleElementList.get(i));

        for (int i = 0; i < rightElementList.size(); i++)
            inflateRightElement(rightElementList.get(i));

        // Hides the pause toggle at startup, matching the stopped state that onStop also restores.
        playGroup.hideElement(1);

    }

    /**
     * Draws the element into the left layout, then adds a micro space after it and hands that
     * space's view to the element through setSpaceAfter.
     */
    private void inflateLeftElement(TBElement element) {
        element.draw(leftContent, context, layoutInflater);
        element.setSpaceAfter(inflateMicroSpace(leftContent).getRootView());
    }

    private void inflateMiddleElement(TBElement element) {
        element.draw(middleContent, context, layoutInflater);
        element.setSpaceAfter(inflateMicroSpace(middleContent).getRootView());
    }

    private void inflateRightElement(TBElement element) {
        element.draw(rightContent, context, layoutInflater);
        element.setSpaceAfter(inflateMicroSpace(rightContent).getRootView());
    }

    /**
     * Removal is left to the element itself; the left list is updated by the StaticCalls caller,
     * not here.
     */
    private void deflateLeftElement(TBElement element) {
        element.removeFromPanel(leftContent);
    }

    private void deflateMiddleElement(TBElement element) {
        element.removeFromPanel(middleContent);
    }

    private void deflateRightElement(TBElement element) {
        element.removeFromPanel(rightContent);
    }

    /**
     * Uses the bar's own context and inflater, so it only works after init has set them.
     */
    private TBSpace inflateMicroSpace(LinearLayout layout) {
        return inflateMicroSpace(context, layout, layoutInflater);
    }

    /**
     * Public and static so code outside the bar can add the same standard gap to any layout.
     */
    public static TBSpace inflateMicroSpace(Context context, LinearLayout layout, LayoutInflater layoutInflater) {
        // The 2 dp width is converted to pixels with the given context; at a density of 2.0, for
        // example, that gives 4 pixels.
        TBSpace space = new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, context));
        space.draw(layout, context, layoutInflater);
        return space;
    }

}
