/*
 * Base class for one row inside a block. It holds the row's layout rectangle, an optional square
 * icon on the left or right, and a `ConnectablePoint` whose connected state is copied into a
 * locked flag on every `parallelUpdate`. Subclasses call `super.start`, `super.parallelUpdate` and
 * `super.destroy` first, then place their own renders from `rect` and `getIconWidth`. By default a
 * row has no touch areas and ignores touch-down. The expose and code-value methods throw until a
 * subclass overrides them. Width defaults to `MatchParent` and height to 10.
 */
package org.ValreRix.ThermalFlow.BlockEntry;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.concurrent.atomic.AtomicBoolean;

import org.ValreRix.ThermalFlow.BlockView.Icon.TFIconRender;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThemeElement;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class MidEntry {

    private final TFIconRender icon = new TFIconRender();
    private boolean showIcon = true;
    private boolean showIconAtRight = false;

    /**
     * `setRect` copies into this object rather than replacing it, so anyone holding a reference to
     * `rect` keeps seeing current values.
     */
    public final MidEntryRect rect = new MidEntryRect();

    private ConnectablePoint connectablePoint = null;
    /**
     * Connected state cached from the point. It is written in `parallelUpdate` and `destroy` and
     * read in `isConnected`, each time while holding this object's own lock.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean();

    public void start(EditorListener listener) {
        ThermalFlowTheme theme = listener.getTheme();

        // The icon starts with the white circle material until a subclass calls `setIcon`.
        icon.start(listener, theme.circleWhite.getMaterial());
    }

    public void update(EditorListener listener) {
        //Update Event
    }

    public void parallelUpdate(EditorListener listener) {
        synchronized (isConnected) {
            // Reading the field once into a local keeps the null check and the `isConnected` call
            // on the same reference.
            ConnectablePoint connectablePoint = this.connectablePoint;
            if (connectablePoint != null) {
                isConnected.set(connectablePoint.isConnected());
            } else {
                // With no point attached, the row always counts as unconnected.
                isConnected.set(false);
            }
        }

        if (showIcon) {
            icon.show();

            float iconX;
            if (!showIconAtRight) {
                iconX = rect.x + 5;
            } else {
                // Right-aligned icon: because the icon is square with side `rect.h`, its x is
                // `rect.x + rect.w - 5 - rect.h`. For example, x 0, w 200 and h 10 give 185.
                iconX = rect.x + rect.w - 5 - rect.h;
            }
            icon.parallelUpdate(iconX, rect.y - rect.h, rect.layer, rect.h, rect.h, 2);
        } else {
            icon.hide();
        }
    }

    public void destroy(EditorListener listener) {
        icon.destroy(listener);

        // Dropping the point and clearing the flag makes `isConnected` return false after
        // `destroy`, until a later `parallelUpdate` samples a new point.
        this.connectablePoint = null;
        synchronized (isConnected) {
            isConnected.set(false);
        }

    }

    public int getTouchAreasCount(EditorListener listener) {
        return 0;
    }

    /**
     * Callers should ask only for indices below `getTouchAreasCount`, which is 0 here. Any
     * subclass that reports areas must override this method.
     */
    public boolean getTouchArea(int i, MidEntryRect rect, EditorListener listener) {
        throw new RuntimeException("override this method!");
    }

    public boolean onTouchDown(Touch touch, Vector2 droppedMousePosition, int index, EditorListener listener) {
        return false;
    }

    public ConnectablePoint getConnectablePoint() {
        return connectablePoint;
    }

    public void setConnectablePoint(ConnectablePoint connectablePoint) {
        this.connectablePoint = connectablePoint;
    }

    public boolean isConnected() {
        synchronized (isConnected) {
            return isConnected.get();
        }
    }

    public void setIcon(ThemeElement icon) {
        this.icon.setMaterial(icon.getMaterial());
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public boolean isShowIconAtRight() {
        return showIconAtRight;
    }

    public void setShowIconAtRight(boolean showIconAtRight) {
        this.showIconAtRight = showIconAtRight;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public int getIconWidth() {
        if (!showIcon) return 0;
        // The icon is drawn `rect.h` by `rect.h`, so its width equals the row height.
        return rect.h;
    }

    public MidEntryRect getRect() {
        return rect;
    }

    public void setRect(MidEntryRect rect) {
        this.rect.set(rect);
    }

    public void getExposeValue(OHString output) {
        // The three value methods throw here. Every input entry defines them, while the output
        // entries in this package leave them as they are.
        throw new RuntimeException("Override this method!");
    }

    public void loadExposedValue(OHString exposedValue) {
        throw new RuntimeException("Override this method!");
    }

    public void getFinalCodeValue(OHString output) {
        throw new RuntimeException("Override this method!");
    }

    public UnitType getWidthUnit() {
        // Every subclass shown here returns `Size` instead.
        return UnitType.MatchParent;
    }

    public float measureWidth() {
        // Icon width plus 5 padding on each side. With `rect.h` 10 this gives 20 with the icon
        // shown and 10 with it hidden.
        return getIconWidth() + 5 + 5;
    }

    public float measureHeight() {
        return 10;
    }

    public enum UnitType {
        Size,
        MatchParent
    }

}
