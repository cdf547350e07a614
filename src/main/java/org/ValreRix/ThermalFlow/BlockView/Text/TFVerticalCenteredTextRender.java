/*
 * Centres a piece of 3D text vertically within a block's height. The text's y is derived on every
 * update from the block's y, the block's height and the text's own measured height. Any change in
 * the measured text height or the block height therefore moves it without an explicit call. start
 * spawns the object with a DYNAMIC transform, drawn only to the editor camera as a gizmo.
 * parallelUpdate places, culls and applies scale and resolution, and destroy hands the object back
 * to the listener.
 */
package org.ValreRix.ThermalFlow.BlockView.Text;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class TFVerticalCenteredTextRender {
    private final GameObject gameObject = new GameObject();
    private final Text3D text3D = new Text3D();
    private int resolution = 100;
    private float fontScale = 1f;
    private boolean visible = true;
    /**
     * x and layer are used as given, and y is combined with h for centring. w, topbar and
     * bottombar are stored but not read by the update.
     */
    private final BlockRect blockRect = new BlockRect();

    public void start(EditorListener editorListener){
        gameObject.transform.setState(Transform.State.DYNAMIC);
        gameObject.addComponent(text3D);
        editorListener.spawn(gameObject);
        text3D.renderOnlyToCamera = editorListener.getCamera();
        text3D.isGizmo = true;
    }

    public void parallelUpdate(EditorListener editorListener){
        gameObject.setEnabled(visible);

        // The target y is y - h/2 + textHeight/2, recomputed here and again below. With y=100,
        // h=40 and a measured height of 10, it is 100 - 20 + 5 = 85. Dividing by 2f keeps odd
        // heights exact, so h=41 gives 20.5 rather than 20.
        if(
                blockRect.x != gameObject.transform.getPosition().x
                        || (blockRect.y - (blockRect.h/2f)) + (measureSizeY()/2f) != gameObject.transform.getPosition().y
                        || blockRect.layer != gameObject.transform.getPosition().z
        ){
            gameObject.transform.getPosition().x = blockRect.x;
            gameObject.transform.getPosition().y = (blockRect.y - (blockRect.h/2f)) + (measureSizeY()/2f);
            gameObject.transform.getPosition().z = blockRect.layer;
            // Scheduling is needed because the position is changed in place rather than through a
            // setter.
            gameObject.transform.scheduleMatrixRecalculation();
        }

        if(visible){
            ThermalFlowCamera cam = editorListener.getCamera();

            // Culling uses the adjusted transform position rather than blockRect.y, together with
            // the measured text size and the camera's global position.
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

        // Applied after placement and culling, so both use the measured size Text3D reports before
        // this frame's scale and resolution are set.
        text3D.scale = fontScale;
        text3D.resolution = resolution;
    }

    public void destroy(EditorListener editorListener){
        // There is no null or liveness check here, so the listener must be non-null.
        editorListener.destroy(gameObject);
    }

    //<editor-fold desc="Generated Setter and Getter">

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    //</editor-fold>

    //<editor-fold desc="Measures">

    public float measureCharX(char c){
        return text3D.measureCharSizeX(c);
    }

    public float measureCharMaxX(){
        return text3D.getMeasuredMaxCharX();
    }

    public float measureCharMaxY(){
        return text3D.getMeasuredMaxCharY();
    }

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
        this.blockRect.x = x;
    }

    public float getY() {
        return blockRect.y;
    }

    public void setY(float y) {
        // Only stores the value; the centred transform y is recomputed from it on the next
        // parallelUpdate.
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
        // Changing h moves the text, because the centring offset is h/2.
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
}
