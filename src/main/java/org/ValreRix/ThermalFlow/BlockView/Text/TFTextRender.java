/*
 * Shows one piece of 3D text in the editor scene at a position held in a BlockRect. The game
 * object and Text3D exist from construction, and start attaches the text, spawns it and limits
 * drawing to the editor camera as a gizmo. Each parallelUpdate copies x, y and layer onto the
 * transform when they differ, culls the text against the camera using its measured size, and
 * pushes the current font scale and resolution into Text3D. Geometry, scale and resolution setters
 * only store values, which take effect on the next update.
 */
package org.ValreRix.ThermalFlow.BlockView.Text;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class TFTextRender {
    private final GameObject gameObject = new GameObject();
    private final Text3D text3D = new Text3D();
    /**
     * Copied into text3D.resolution on each parallelUpdate rather than when it is set.
     */
    private int resolution = 100;
    private float fontScale = 1f;
    private boolean visible = true;
    /**
     * Only x, y and layer affect placement. w, h, topbar and bottombar are stored but not read by
     * this class's update.
     */
    private final BlockRect blockRect = new BlockRect();

    public void start(EditorListener editorListener){
        gameObject.transform.setState(Transform.State.STATIC);
        gameObject.addComponent(text3D);
        editorListener.spawn(gameObject);
        text3D.renderOnlyToCamera = editorListener.getCamera();
        text3D.isGizmo = true;
    }

    public void parallelUpdate(EditorListener editorListener){
        gameObject.setEnabled(visible);

        // Compares against the live transform position rather than a cached copy, so any other
        // write to the transform is overwritten on the next update. The int layer is widened to
        // float for the z test.
        if(
                blockRect.x != gameObject.transform.getPosition().x
                        || blockRect.y != gameObject.transform.getPosition().y
                        || blockRect.layer != gameObject.transform.getPosition().z
        ){
            gameObject.transform.getPosition().x = blockRect.x;
            gameObject.transform.getPosition().y = blockRect.y;
            gameObject.transform.getPosition().z = blockRect.layer;
            gameObject.transform.scheduleMatrixRecalculation();
        }

        if(visible){
            ThermalFlowCamera cam = editorListener.getCamera();

            // Visibility always comes from RectUtils.isVisibleYDown, using the text's measured
            // width and height at the transform position and the camera's global position. There
            // is no switch to skip this test.
            gameObject.setEnabled(
                    RectUtils.isVisibleYDown(
                            gameObject.transform.getPosition().x,
                            gameObject.transform.getPosition().y,
                            measureSizeX(),
                            measureSizeY(),

                            cam.gameObject.transform.getGlobalPositionX(),
                            cam.gameObject.transform.getGlobalPositionY(),
                            cam
                    )
            );
        }

        // Scale and resolution are assigned after the visibility test, so that test uses whatever
        // measured size Text3D reports before this frame's values are applied.
        text3D.scale = fontScale;
        text3D.resolution = resolution;
    }

    public void destroy(EditorListener editorListener){
        // Skips the call when there is no listener or ObjectUtils.notGarbage reports the object as
        // gone. The field is final, so it is never cleared.
        if(editorListener != null && ObjectUtils.notGarbage(gameObject)){
            editorListener.destroy(gameObject);
        }
    }

    //<editor-fold desc="Measures">

    public float measureSizeX(){
        return text3D.getMeasuredSizeX();
    }

    public float measureSizeY(){
        return text3D.getMeasuredSizeY();
    }

    //</editor-fold>

    //<editor-fold desc="Generated Setter and Getter">

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;

    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public OHString getText() {
        return text3D.getText();
    }

    public void setText(OHString text) {
        text3D.setText(text);
    }

    public void setText(String text) {
        text3D.setText(text);
    }

    public ColorINT getTextColor() {
        return text3D.getColor();
    }

    public void setTextColor(ColorINT textColor) {
        text3D.setColor(textColor);
    }

    public float getX() {
        return blockRect.x;
    }

    public void setX(float x) {
        // Only stores the value; the transform moves on the next parallelUpdate.
        this.blockRect.x = x;
    }

    public float getY() {
        return blockRect.y;
    }

    public void setY(float y) {
        this.blockRect.y = y;
    }

    public int getW() {
        return blockRect.w;
    }

    public void setW(int w) {
        this.blockRect.w = w;
    }

    public int getH() {
        return blockRect.h;
    }

    public void setH(int h) {
        this.blockRect.h = h;
    }

    public int getTopbar() {
        return blockRect.topbar;
    }

    public void setTopbar(int topbar) {
        this.blockRect.topbar = topbar;
    }

    public int getBottombar() {
        return blockRect.bottombar;
    }

    public void setBottombar(int bottombar) {
        this.blockRect.bottombar = bottombar;
    }

    public int getLayer() {
        return blockRect.layer;
    }

    public void setLayer(int layer) {
        this.blockRect.layer = layer;
    }

    public void set(BlockRect blockRect, int layer) {
        // The layer argument replaces the layer copied from the given rect.
        this.blockRect.set(blockRect);
        this.blockRect.layer = layer;
    }

    //</editor-fold>

    private boolean isInside(float x, float y, float x1, float y1, float x2, float y2){
        return (x >= x1 && x <= x2) && (y >= y1 && y <= y2);
    }
}
