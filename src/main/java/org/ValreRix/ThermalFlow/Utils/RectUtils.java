/*
 * Converts points in an orthographic camera's world view to screen pixels and tests whether world
 * rectangles fall inside that view. Every method rebuilds the camera's world bounds the same way:
 * half the ortho diameter is the vertical half extent, and that times the image ratio is the
 * horizontal half extent, both centred on the camera position. Screen results are shifted by the
 * camera's scaled viewport offset times the screen size. drawCameraBounding marks the four corners
 * of the bounds as gizmos, which lets the same math be checked on screen.
 */
package org.ValreRix.ThermalFlow.Utils;

import JAVARuntime.Color;
import JAVARuntime.Gizmo;
import JAVARuntime.Vector3;
import JAVARuntime.Vertex;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

public class RectUtils {


    /**
     * Maps a world x linearly onto the camera image width. For example, an ortho_diameter of 10
     * and an image ratio of 2 give a half width of 10, so with the camera at x 0 the view spans
     * -10 to 10. World x 5 then gives 0.75, which is 600 on an 800 pixel image, before the
     * viewport offset is added. Points outside the view give pixels outside 0 to width, and the
     * int cast truncates toward zero.
     */
    public static int getScreenXCoordinateOf(Camera camera, float worldXCoordinate) {
        float halfSize = camera.ortho_diameter / 2f;

        float imageRatio = camera.getImageRatio();

        float cameraWorldPosX = camera.gameObject.transform.getGlobalPositionX();

        float cameraWorldSizeX = halfSize * imageRatio;

        float worldLeftX = cameraWorldPosX - cameraWorldSizeX;
        float worldRightX = camera.gameObject.transform.getGlobalPositionX() + cameraWorldSizeX;

        float offsetPercent = (worldXCoordinate - worldLeftX) / (worldRightX - worldLeftX);

        int cameraImageWidth = camera.getImageWidth();

        int screenX = (int) (offsetPercent * cameraImageWidth);

        screenX += (int) (camera.getScaledRectPosX() * Screen.getWidth());

        return screenX;
    }

    /**
     * Same mapping for y, but inverted so that the top of the view is pixel row 0. With a half
     * size of 5 and the camera at y 0, world y 5 maps to 0 and world y -5 maps to the full image
     * height. The image ratio is not used, because the vertical half extent is the half diameter
     * itself.
     */
    public static int getScreenYCoordinateOf(Camera camera, float worldYCoordinate) {
        float halfSize = camera.ortho_diameter / 2f;

        float cameraWorldPosY = camera.gameObject.transform.getGlobalPositionY();

        float worldBottomY = cameraWorldPosY - halfSize;
        float worldTopY = camera.gameObject.transform.getGlobalPositionY() + halfSize;

        float offsetPercent = 1f - (worldYCoordinate - worldBottomY) / (worldTopY - worldBottomY);

        int cameraImageHeight = camera.getImageHeight();

        int screenY = (int) (offsetPercent * cameraImageHeight);

        screenY += (int) (camera.getScaledRectPosY() * Screen.getHeight());

        return screenY;
    }

    /**
     * Computes x as getScreenXCoordinateOf does and writes both results into the caller's ref
     * instead of allocating a vector.
     */
    public static void getScreenCoordinatesOf(Camera camera, float worldXCoordinate, float worldYCoordinate, Vector2 ref) {
        float halfSize = camera.ortho_diameter / 2f;

        float imageRatio = camera.getImageRatio();

        float cameraWorldPosX = camera.gameObject.transform.getGlobalPositionX();

        float cameraWorldSizeX = halfSize * imageRatio;

        float worldLeftX = cameraWorldPosX - cameraWorldSizeX;
        float worldRightX = camera.gameObject.transform.getGlobalPositionX() + cameraWorldSizeX;

        float offsetPercentX = (worldXCoordinate - worldLeftX) / (worldRightX - worldLeftX);

        int cameraImageWidth = camera.getImageWidth();

        int screenX = (int) (offsetPercentX * cameraImageWidth);

        float cameraWorldPosY = camera.gameObject.transform.getGlobalPositionY();

        float worldBottomY = cameraWorldPosY - halfSize;
        float worldTopY = camera.gameObject.transform.getGlobalPositionY() + halfSize;

        float offsetPercentY = (worldYCoordinate - worldBottomY) / (worldTopY - worldBottomY);

        int cameraImageHeight = camera.getImageHeight();

        int screenY = (int) (offsetPercentY * cameraImageHeight);

        screenX += (int) (camera.getScaledRectPosX() * Screen.getWidth());
        screenY += (int) (camera.getScaledRectPosY() * Screen.getHeight());

        ref.setX(screenX);
        ref.setY(screenY);
    }

    /**
     * Draws four green primitives at the corners of the view, at depth 2 and scale 5, rendered
     * through the given camera.
     */
    public static void drawCameraBounding(Camera camera) {
        float halfSize = camera.ortho_diameter / 2f;

        float imageRatio = camera.getImageRatio();

        float cameraWorldPosX = camera.gameObject.transform.getGlobalPositionX();

        float cameraWorldSizeX = halfSize * imageRatio;

        float worldLeftX = cameraWorldPosX - cameraWorldSizeX;
        float worldRightX = camera.gameObject.transform.getGlobalPositionX() + cameraWorldSizeX;

        float cameraWorldPosY = camera.gameObject.transform.getGlobalPositionY();

        float worldBottomY = cameraWorldPosY - halfSize;
        float worldTopY = camera.gameObject.transform.getGlobalPositionY() + halfSize;

        Color color = new Color(0, 255, 0);

        Gizmo.drawVertexEngine(Vertex.loadPrimitive(1), new Vector3(worldLeftX, worldBottomY, 2), new Vector3(5), color, camera);
        Gizmo.drawVertexEngine(Vertex.loadPrimitive(1), new Vector3(worldLeftX, worldTopY, 2), new Vector3(5), color, camera);

        Gizmo.drawVertexEngine(Vertex.loadPrimitive(1), new Vector3(worldRightX, worldBottomY, 2), new Vector3(5), color, camera);
        Gizmo.drawVertexEngine(Vertex.loadPrimitive(1), new Vector3(worldRightX, worldTopY, 2), new Vector3(5), color, camera);
    }

    /**
     * Takes the camera position as arguments instead of reading the transform, so the check can
     * use a position other than the camera's current one. Only the four corners of the rectangle
     * are tested, with y growing upward from topY to topY + sizeY; the first corner found inside
     * the view returns true.
     */
    public static boolean isVisibleYUp(float leftX, float topY, float sizeX, float sizeY, float cameraWorldPosX, float cameraWorldPosY, Camera camera) {
        float halfSize = camera.ortho_diameter / 2f;

        float imageRatio = camera.getImageRatio();

        float cameraWorldSizeX = halfSize * imageRatio;

        float worldLeftX = cameraWorldPosX - cameraWorldSizeX;
        float worldRightX = cameraWorldPosX + cameraWorldSizeX;

        float worldBottomY = cameraWorldPosY - halfSize;
        float worldTopY = cameraWorldPosY + halfSize;

        if (isInside(leftX, topY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX + sizeX, topY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX, topY + sizeY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX + sizeX, topY + sizeY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        return false;
    }

    /**
     * Same corner test as isVisibleYUp, but the rectangle extends downward from topY to topY -
     * sizeY.
     */
    public static boolean isVisibleYDown(float leftX, float topY, float sizeX, float sizeY, float cameraWorldPosX, float cameraWorldPosY, Camera camera) {
        float halfSize = camera.ortho_diameter / 2f;

        float imageRatio = camera.getImageRatio();

        float cameraWorldSizeX = halfSize * imageRatio;

        float worldLeftX = cameraWorldPosX - cameraWorldSizeX;
        float worldRightX = cameraWorldPosX + cameraWorldSizeX;

        float worldBottomY = cameraWorldPosY - halfSize;
        float worldTopY = cameraWorldPosY + halfSize;

        if (isInside(leftX, topY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX + sizeX, topY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX, topY - sizeY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        if (isInside(leftX + sizeX, topY - sizeY, worldLeftX, worldBottomY, worldRightX, worldTopY))
            return true;

        return false;
    }

    /**
     * Inclusive on all four edges, so a point exactly on a view border counts as inside.
     */
    public static boolean isInside(float x, float y, float worldLeftX, float worldBottomY, float worldRightX, float worldTopY) {
        return (x >= worldLeftX && x <= worldRightX) && (y >= worldBottomY && y <= worldTopY);
    }
}
