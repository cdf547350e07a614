/*
 * Draws queued GUI text once per frame with a libGDX SpriteBatch. Other code adds GUIText entries
 * to the shared list. render then offsets each entry by the game view's rectangle, draws it and
 * empties the list. onSurfaceCreated must run before render, because it creates the batch.
 */
package com.valrerix.enginestable.Engines.Engine.GDXConnector;

import JAVARuntime.GUIText;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GDXRenderer {

    /**
     * Null until onSurfaceCreated runs, and render calls begin and end on it.
     */
    private SpriteBatch batch;

    /**
     * Each add and get is synchronized; render walks the list and clears it under the same lock.
     */
    public List<GUIText> textElements = Collections.synchronizedList(new LinkedList<>());

    public void onSurfaceCreated() {
        batch = new SpriteBatch();
    }

    public void render(GraphicsEngine graphics) {

        batch.begin();

        // The rect holds fractions of the screen, which are turned into pixel offsets below.
        PercentageRect percentageOffset = GameView.staticCalls.getRect();

        synchronized (textElements) {
            for (int i = 0; i < textElements.size(); i++) {
                GUIText textElement = textElements.get(i);
                // With a screen width of 1000 and an offset x of 0.1, a text at x 50 is drawn at
                // 50 + 100 = 150; y is shifted the same way using the height.
                renderText(textElement.getFont(), textElement.getText(), textElement.getX() + (int) (Screen.getWidth() * percentageOffset.getX()), textElement.getY() + (int) (Screen.getHeight() * percentageOffset.getY()), textElement.getWidth(), textElement.getHeight(), percentageOffset);
            }
            // Clearing under the lock means each queued text is drawn in one frame only, so
            // callers must queue it again every frame to keep it visible.
            textElements.clear();
        }

        batch.end();

    }

    private void renderText(Font font, String text, int x, int y, int width, int height, PercentageRect percentageOffset) {

    }

}
