/*
 * Records per-frame, per-thread timing trees and shows them in an editor panel. The static half is
 * driven by the frame loop. beginFrame turns measuring on only while some open panel wants a
 * recording, calibrates the timing overhead, and starts a new FrameData with a Total profile. Code
 * then brackets sections with pushProfile and pop, and endFrame closes Total and hands the frame
 * to each requesting panel. The instance half is the panel: a record press requests a frame, which
 * is shown on the UI thread as a time-sorted tree beside an FPS gauge.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.TreeListViews.ProfileElement;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.TreeListViews.StackElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.AbsTreeInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeListView;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

import org.anastr.speedviewlib.ProgressiveGauge;

public class ProfilerV2 extends EditorPanel {

    /**
     * Frame counter given to each new FrameData. It resets to 0 whenever a frame starts with no
     * panel measuring.
     */
    private static long currentFrame;
    /**
     * Rolling history of started frames, trimmed from the front to at most MAX_FRAME_HISTORY
     * entries.
     */
    private static final List<FrameData> frameDataList = new ArrayList<>();
    private static final int MAX_FRAME_HISTORY = 30;
    private static FrameData lastFrameData = null;
    private static FrameData activeFrameData = null;
    private static Profile totalProfile;
    /**
     * Milliseconds subtracted by every pop, computed in beginFrame as twice the mean cost of an
     * empty profile.
     */
    private static double nanoTimeOverHead;
    /**
     * Panels are registered in onAttach and removed in onDetach. The static frame methods loop
     * over a toArray snapshot, so the list can change on another thread during the loop.
     */
    private static final List<ProfilerV2> openPanels = Collections.synchronizedList(new ArrayList<>());
    private static boolean isActive = false;
    /**
     * Thread that last ran an active beginFrame. ThreadData names its entry Root when it is built
     * on this thread.
     */
    private static Thread engineThread = null;


    public static boolean isEngineThread() {
        return Thread.currentThread() == engineThread;
    }

    public static void beginFrame() {

        isActive = false;

        // Measuring is on for this frame only if at least one open panel has an outstanding record
        // request.
        for (ProfilerV2 panel : openPanels.toArray(new ProfilerV2[0])) {
            if (!panel.allowMeasure()) {
                continue;
            }
            isActive = true;
            break;
        }



        // With no panel measuring, no FrameData is made. pushProfile then returns null and pop
        // ignores it.
        if(isActive == false) {
            currentFrame = 0;
            lastFrameData = null;
            return;
        }

        //Mede o custo medio de um profile vazio e usa o dobro como desconto em cada medicao
        {
            int measureCount = 10;
            double overhead = 0;

            // Each empty profile runs start and then finish(0), so its elapsed time is just the
            // cost of the timing calls. Example: ten runs summing to 0.01 ms give a mean of 0.001
            // ms and a nanoTimeOverHead of 0.002 ms.
            for (int i = 0; i < measureCount; ++i) {

                Profile profile = new Profile("adasd");
                profile.start(new Profile.InternalProfileListener() {
                    @Override
                    public void onFinished() {

                    }
                });
                profile.finish(0);
                overhead += profile.getElapsedMilliSeconds();
            }
            overhead /= measureCount;
            nanoTimeOverHead = overhead *= 2;
        }



        isActive = true;

        // Set before pushProfile, so the ThreadData created below for this thread is named Root.
        engineThread = Thread.currentThread();
        activeFrameData = new FrameData(currentFrame);
        frameDataList.add(activeFrameData);

        // Only one frame is added per call, so removing index 0 once keeps the history at 30.
        if (frameDataList.size() > MAX_FRAME_HISTORY) {
            frameDataList.remove(0);
        }


        // Total is pushed first on this thread. While it is active, every later push on the same
        // thread in this frame nests under it, and endFrame finishes it.
        totalProfile = pushProfile("Total");
        totalProfile.setUIOpen(true);

        currentFrame++;
    }

    public static void endFrame() {

        if (!isActive) {
            return;
        }

        pop(totalProfile);
        lastFrameData = activeFrameData;

        // Frames go only to panels still requesting a record. onFrameRecorded runs on the thread
        // calling endFrame, which is why the panel moves to the UI thread before displaying.
        for (ProfilerV2 profilerV2 : openPanels.toArray(new ProfilerV2[0])) {
            if (!profilerV2.allowMeasure()) {
                continue;
            }
            profilerV2.onFrameRecorded(activeFrameData);
        }
    }

    /**
     * Returns null when measuring is off, so callers can pass the result straight to pop.
     */
    public static Profile pushProfile(String name) {

        if (!isActive) {
            return null;
        }


        return activeFrameData.pushProfile(name);
    }

    /**
     * Pushes and immediately pops. The profile's time is just the gap between its start and
     * finish, less the overhead.
     */
    public static void pushPopProfile(String name) {

        if (!isActive) {
            return;
        }


        pop(activeFrameData.pushProfile(name));
    }

    /**
     * Accepts null so it pairs with an inactive pushProfile. A profile popped twice throws from
     * Profile.finish.
     */
    public static void pop(Profile profile) {
        if (profile != null) {
            profile.finish(nanoTimeOverHead);
        }
    }

    public static boolean isActive() {
        return isActive;
    }









    /**
     * Last value sent to the gauge, so speedTo is called only when the clamped FPS changes.
     */
    private int lastMaxFPS;

    private TreeListView treeListView = null;
    private ProgressiveGauge fpsGauge;
    private TextView fpsView, unitView;
    private RecyclerView recyclerView;
    private View treeViewContent, unrecordedViewContent;

    private final List<FrameData> recordedData = new ArrayList<>();

    private int wantedDataCount = 1;
    private boolean requestRecord = false;
    /**
     * Frame currently shown in the tree. It is null until the first recording completes, and until
     * then listRoot returns an empty list.
     */
    private FrameData midData;

    public boolean allowMeasure() {
        return requestRecord;
    }

    public void onFrameRecorded(FrameData data) {
        recordedData.add(data);
        updateRecordList();
    }

    /**
     * While fewer than wantedDataCount frames are stored, the panel keeps requesting. Once enough
     * arrive it stops, so beginFrame stops measuring unless another panel asks. Example: after a
     * record press recordedData is empty and 0 < 1 sets requestRecord. The next delivered frame
     * makes the size 1 and triggers calculateMid.
     */
    private void updateRecordList() {
        if (recordedData.size() < wantedDataCount) {
            requestRecord = true;
        } else {
            requestRecord = false;
            calculateMid();
        }
    }

    /**
     * Runs on the UI thread because displayData touches views and throws elsewhere. It takes the
     * first stored frame, which with wantedDataCount at 1 is the only one.
     */
    private void calculateMid() {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FrameData data = recordedData.get(0);
                midData = data;
                displayData();
            }
        });
    }

    private void displayData() {
        if (!Main.isUIThread()) {
            throw new RuntimeException("Invalid thread!");
        }
        treeViewContent.setVisibility(View.VISIBLE);
        unrecordedViewContent.setVisibility(View.GONE);
        treeListView.reloadAll();
    }

    /**
     * Builds one root element per thread in the shown frame, labelled with the thread's name. Open
     * state is read from the Stack, so expansion set in onOpenCloseElement is restored on rebuild.
     * A null midData makes requireNonNull throw.
     */
    private List<TreeElement> createRoot() {
        Objects.requireNonNull(midData, "Cant show a null data");

        List<TreeElement> roots = new ArrayList<>();

        for (int i = 0; i < midData.dataCount(); i++) {
            ThreadData data = midData.dataAt(i);
            final Stack stack = data.getStack();
            String threadName = data.getThreadName();

            StackElement element = new StackElement("Thread [" + threadName + "]:", stack);
            element.setHaveChildren(stack.profileCount() > 0);
            element.adapterData.open = stack.isUIOpen();

            roots.add(element);
        }

        return roots;
    }

    private List<TreeElement> listChildrenAtElement(TreeElement element) {
        List<TreeElement> children = new ArrayList<>();

        if (element instanceof StackElement) {
            Stack stack = ((StackElement) element).getStack();
            listChildren(stack, children);
        }

        if (element instanceof ProfileElement) {

            Profile profile = ((ProfileElement) element).getProfile();

            if (profile.getChildStack() != null) {
                listChildren(profile.getChildStack(), children);
            }
        }

        for (int i = 0; i < children.size(); i++) {
            children.get(i).setDepth(element.getDepth() + 1);
        }

        return children;
    }

    private void listChildren(Stack stack, List<TreeElement> children) {

        List<Profile> tempListProfile = new LinkedList<>();

        for (int i = 0; i < stack.profileCount(); i++) {
            Profile profile = stack.profileAt(i);
            tempListProfile.add(profile);
        }

        // Sorted ascending by elapsed time and read back from the end, so the slowest profile
        // comes first. Example: 1.2, 5.0 and 0.3 ms sort to 0.3, 1.2, 5.0 and are added as 5.0,
        // 1.2, 0.3.
        Collections.sort(tempListProfile, Comparator.comparingDouble(Profile::getElapsedMilliSeconds));

        for (int j = tempListProfile.size() - 1; j >= 0; j--) {
            Profile profile = tempListProfile.get(j);
            String name = profile.getName();
            String time = Mathf.floatToString((float) profile.getElapsedMilliSeconds(), 1);

            ProfileElement element = new ProfileElement(name + ": " + time + "ms", profile);
            // Expandable only when the child stack exists and holds at least one profile.
            element.setHaveChildren(profile.getChildStack() != null && profile.getChildStack().profileCount() > 0);
            element.adapterData.open = profile.isUIOpen();

            children.add(element);
        }
    }

    public ProfilerV2() {
        super(null, "Profiler");
    }

    @Override
    public void visibleOncePerSecond() {
        // Example: an unscaled delta of 0.025 s gives 40 FPS. A zero delta makes 1f / 0 infinite,
        // which the int cast turns into Integer.MAX_VALUE.
        int fps = (int) (1f / Time.getUnscaledDeltaTime());
        // Bounds 0 and 60 match the gauge's max speed set in onAttach. fpsView still shows the
        // unclamped value.
        int inside = Mathf.clamp(0, fps, 60);

        if (lastMaxFPS != inside) {
            fpsGauge.speedTo(inside, 1000);
            lastMaxFPS = inside;
        }

        fpsView.setText("" + fps);
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.profiler_panel_v2, null);
        // Registering here lets beginFrame and endFrame see this panel.
        openPanels.add(this);

        treeViewContent = view.findViewById(R.id.treeContent);
        unrecordedViewContent = view.findViewById(R.id.unrecordedContent);

        treeViewContent.setVisibility(View.GONE);
        unrecordedViewContent.setVisibility(View.VISIBLE);

        Button recordButton = (Button) view.findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is refused until the world is loaded. A press discards earlier frames
                // and asks for one new frame, which makes the next beginFrame measure.
                if (WorldController.isLoaded()) {
                    wantedDataCount = 1;
                    recordedData.clear();
                    updateRecordList();
                } else {
                    Toast.makeText(context, "Please wait world to finish loading.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fpsView = (TextView) view.findViewById(R.id.fpsView);
        unitView = (TextView) view.findViewById(R.id.fpsUnit);
        unitView.setText("FPS");
        fpsGauge = view.findViewById(R.id.gauge);
        fpsGauge.setMaxSpeed(60);

        fpsGauge.setSpeedometerBackColor(context.getResources().getColor(R.color.editor3d_v2_splitarea));
        fpsGauge.setSpeedometerColor(context.getResources().getColor(R.color.editor3d_v2_primary));
        fpsGauge.setSpeedTextColor(context.getResources().getColor(R.color.editor3d_v2_high_text_color));
        fpsGauge.setUnitTextColor(context.getResources().getColor(R.color.editor3d_v2_mid_text_color));
        fpsGauge.setUnitTextSize(Mathf.spToPx(14));
        fpsGauge.setSpeedTextSize(Mathf.spToPx(16));
        fpsGauge.setUnit("");
        fpsGauge.setUnitUnderSpeedText(false);
        // Blanks the gauge's own speed text, since the number is shown in fpsView instead.
        fpsGauge.setSpeedTextListener(new Function1<Float, CharSequence>() {
            @Override
            public CharSequence invoke(Float aFloat) {
                return "";
            }
        });
        Typeface speedTextFont = ResourcesCompat.getFont(context, R.font.raleway_bold);

        fpsGauge.setSpeedTextTypeface(speedTextFont);






        recyclerView = view.findViewById(R.id.recyclerView);

        treeListView = new TreeListView(activity, recyclerView, new AbsTreeInterface() {
            @Override
            public List<TreeElement> listChildren(TreeElement element) {
                return listChildrenAtElement(element);
            }

            @Override
            public List<TreeElement> listRoot() {

                if (midData != null) {
                    return createRoot();
                }

                return new LinkedList<>();
            }

            // Storing the open state on the Stack or Profile lets createRoot and listChildren
            // restore it when the tree is rebuilt.
            @Override
            public void onOpenCloseElement(TreeElement element, boolean open) {
                if (element instanceof StackElement) {
                    Stack stack = ((StackElement) element).getStack();
                    stack.setUIOpen(open);
                } else if (element instanceof ProfileElement) {
                    Profile profile = ((ProfileElement) element).getProfile();
                    profile.setUIOpen(open);
                }
            }

            // A tap toggles the stored open state, then asks the tree to open or close the row to
            // match.
            @Override
            public void onSelected(TreeElement element) {


                if (element instanceof StackElement) {
                    Stack stack = ((StackElement) element).getStack();

                    stack.setUIOpen(!stack.isUIOpen());

                    if (stack.isUIOpen()) {
                        treeListView.requestOpen(element);
                    } else {
                        treeListView.requestClose(element);
                    }

                } else if (element instanceof ProfileElement) {
                    Profile profile = ((ProfileElement) element).getProfile();

                    profile.setUIOpen(!profile.isUIOpen());

                    if (profile.isUIOpen()) {
                        treeListView.requestOpen(element);
                    } else {
                        treeListView.requestClose(element);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Unregistering means this panel no longer keeps profiling active.
        openPanels.remove(this);
        super.onDetach();
    }

    @Override
    public EditorPanel copy() {
        return new ProfilerV2();
    }

}
