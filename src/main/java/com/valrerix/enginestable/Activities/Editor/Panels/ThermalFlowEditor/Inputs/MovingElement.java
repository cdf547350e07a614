/*
 * Moves a flow element with a drag and pushes away elements it runs into. start records the
 * element's measured rect and the target's rect as anchors. update sets the position to the
 * recorded rect origin plus the target's offset from its anchor, then takes that update's
 * displacement as a velocity. It then runs a recursive collision pass: each element hit is pushed
 * and then tested against all elements in turn, with a visited list ending cycles. cancel returns
 * the dragged element to its recorded origin, and release leaves everything where it is.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.Inputs;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class MovingElement extends UserInput {
    private final FlowElement blockElement;
    /**
     * Measured rect at start; its x and y are the base for new positions and for cancel.
     */
    private final BlockRect oldRect = new BlockRect();
    /**
     * The target's rect at start; the drag offset is measured from its x and y.
     */
    private final MidEntryRect oldCursorPoint = new MidEntryRect();
    /**
     * currentRect, elementRect and tmpVec2 are scratch objects reused by every collision test, so
     * these tests must not run concurrently.
     */
    private final BlockRect currentRect = new BlockRect();
    private final BlockRect elementRect = new BlockRect();

    /**
     * Position after the previous update, so the velocity is the displacement per update, not per
     * second.
     */
    private float lastFrameX = 0, lastFrameY = 0;

    private Vector2 tmpVec2 = new Vector2();


    public MovingElement(FlowElement blockElement) {
        this.blockElement = blockElement;
    }

    @Override
    public void start(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.start(touch, listener, target, callbacks);
        blockElement.getMeasuredRect(oldRect);
        lastFrameX = blockElement.position.x;
        lastFrameY = blockElement.position.y;

        oldCursorPoint.set(target.getRect());
    }

    @Override
    public void update(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.update(touch, listener, target, callbacks);

        // Example: the target starts at x=100 and is now at 130, so dx=30; with oldRect.x=20 the
        // element moves to x=50.
        var dx = target.getX() - oldCursorPoint.x;
        var dy = target.getY() - oldCursorPoint.y;

        blockElement.position.x = oldRect.x + dx;
        blockElement.position.y = oldRect.y + dy;

        // Example: the previous x was 45 and the new x is 50, giving velocityX=5.
        var velocityX = blockElement.position.x - lastFrameX;
        lastFrameX = blockElement.position.x;

        var velocityY = blockElement.position.y - lastFrameY;
        lastFrameY = blockElement.position.y;

        // A buffer of 5 pads the other element's rect on every side, so near misses also count as
        // hits.
        calculateCollisions(listener, velocityX, velocityY, 5);

        listener.getScript().invalidateBounding();
    }

    private void calculateCollisions(EditorListener listener, float velocityX, float velocityY, float bufferSpace) {
        // Only magnitudes are kept; the push direction comes from the positions in
        // calculateCollision.
        velocityX = Mathf.abs(velocityX);
        velocityY = Mathf.abs(velocityY);

        // Each top-level pair starts with its own empty visited list; the loop includes the
        // dragged element itself, which calculateCollisionsFor skips.
        for (int i = 0; i < listener.getScript().elementsCount(); i++) {
            var element = listener.getScript().elementAt(i);
            calculateCollisionsFor(listener, blockElement, element, velocityX, velocityY, bufferSpace, new ArrayList<>());
        }
    }

    /**
     * Always returns false; its effect is the pushes applied inside calculateCollision, spread
     * through chains of touching elements.
     */
    private boolean calculateCollisionsFor(EditorListener listener, FlowElement object, FlowElement toCollideWith, float velocityX, float velocityY, float bufferSpace, List<FlowElement> visited) {
        if (toCollideWith == object) {
            return false;
        }

        // The pair is tested both ways, checking object's corners in toCollideWith's padded rect
        // and then the reverse. Either way toCollideWith is the element pushed: the reversed call
        // flips the direction vector, and the negated velocities flip it back. The second test
        // runs only if the first misses, so a pair gets at most one push.
        boolean collide = calculateCollision(object, toCollideWith,
                velocityX, velocityY, bufferSpace, toCollideWith) ||
                calculateCollision(toCollideWith, object,
                        -velocityX, -velocityY, bufferSpace, toCollideWith);

        if (collide) {
            // object is recorded as a pusher in this chain.
            visited.add(object);

            boolean visitCycleFlagExpansion = true;
            for (int i = 0; i < visited.size(); i++) {
                if (visited.get(i) == toCollideWith) {
                    visitCycleFlagExpansion = false;
                    break;
                }
            }

            // The pushed element becomes the new pusher against every element, unless it has
            // already pushed in this chain.
            if (visitCycleFlagExpansion) {
                for (int i = 0; i < listener.getScript().elementsCount(); i++) {
                    var element = listener.getScript().elementAt(i);
                    calculateCollisionsFor(listener, toCollideWith, element, velocityX, velocityY, bufferSpace, visited);
                }
            }
        }

        return false;
    }

    private boolean calculateCollision(FlowElement object, FlowElement toCollideWith, float velocityX, float velocityY, float bufferSpace, FlowElement objElement) {
        // The four points below are the corners of object's measured rect.
        object.getMeasuredRect(currentRect);

        var topLeftCurrentRect_X = currentRect.x;
        var topLeftCurrentRect_Y = currentRect.y + currentRect.h;

        var bottomRightCurrentRect_X = currentRect.x + currentRect.w;
        var bottomRightCurrentRect_Y = currentRect.y + currentRect.h;

        var bottomLeftCurrentRect_X = currentRect.x;
        var bottomLeftCurrentRect_Y = currentRect.y;

        var bottomRight2CurrentRect_X = currentRect.x + currentRect.w;
        var bottomRight2CurrentRect_Y = currentRect.y;

        toCollideWith.getMeasuredRect(elementRect);

        // Example: elementRect x=10, w=20 with buffer 5 spans x from 5 to 35.
        var topLeftColision = RectUtils.isInside(topLeftCurrentRect_X, topLeftCurrentRect_Y,
                elementRect.x - bufferSpace, elementRect.y - bufferSpace, elementRect.x + elementRect.w + bufferSpace, elementRect.y + elementRect.h + bufferSpace);

        var bottomLeftColision = RectUtils.isInside(bottomLeftCurrentRect_X, bottomLeftCurrentRect_Y,
                elementRect.x - bufferSpace, elementRect.y - bufferSpace, elementRect.x + elementRect.w + bufferSpace, elementRect.y + elementRect.h + bufferSpace);

        topLeftColision = topLeftColision || bottomLeftColision;

        var topRightColision = RectUtils.isInside(bottomRightCurrentRect_X, bottomRightCurrentRect_Y,
                elementRect.x - bufferSpace, elementRect.y - bufferSpace, elementRect.x + elementRect.w + bufferSpace, elementRect.y + elementRect.h + bufferSpace);

        topLeftColision = topLeftColision || topRightColision;

        var bottomRightColision = RectUtils.isInside(bottomRight2CurrentRect_X, bottomRight2CurrentRect_Y,
                elementRect.x - bufferSpace, elementRect.y - bufferSpace, elementRect.x + elementRect.w + bufferSpace, elementRect.y + elementRect.h + bufferSpace);

        topLeftColision = topLeftColision || bottomRightColision;

        // The push runs from object's position toward toCollideWith's, normalized, then scaled per
        // axis by the velocity. Example: direction (3,4) becomes (0.6,0.8), and velocity (5,0)
        // turns it into a push of (3,0).
        if (topLeftColision) {
            var newResponse_X = toCollideWith.position.x - object.position.x;
            var newResponse_Y = toCollideWith.position.y - object.position.y;

            tmpVec2.set(newResponse_X, newResponse_Y);
            tmpVec2.normalizeLocal();
            tmpVec2.mulLocal(velocityX, velocityY);
            objElement.position.addLocal(tmpVec2);
        }

        return topLeftColision;
    }

    @Override
    public void release(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.release(touch, listener, target, callbacks);
    }

    @Override
    public void cancel(Touch touch, EditorListener listener, ConnectablePoint target, Callbacks callbacks) {
        super.cancel(touch, listener, target, callbacks);
        // Only the dragged element goes back; elements pushed by collisions keep their new
        // positions.
        blockElement.position.x = oldRect.x;
        blockElement.position.y = oldRect.y;
    }
}
