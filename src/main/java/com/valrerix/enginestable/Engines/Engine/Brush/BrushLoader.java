package com.valrerix.enginestable.Engines.Engine.Brush;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine's brushes: one per image in the assets folder Engine/Brushes, in name order, listed
 * the first time they are asked for.
 */
public class BrushLoader {
    public static final String BRUSHES_FOLDER = "Engine/Brushes";

    private final List<Brush> brushes = new ArrayList<>();
    private boolean loaded;

    private synchronized void load() {
        if (loaded) return;
        Context context = Main.getContext();
        if (context == null) return;
        loaded = true;
        try {
            String[] files = context.getAssets().list(BRUSHES_FOLDER);
            if (files == null) return;
            Arrays.sort(files);
            for (String file : files) {
                Brush brush = new Brush(file, BRUSHES_FOLDER + "/" + file);
                brush.id = brushes.size();
                brushes.add(brush);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getBrushCount() {
        load();
        return brushes.size();
    }

    public Brush getBrush(int index) {
        load();
        return brushes.get(index);
    }

    /**
     * Lets each brush drop its texture and alpha matrix when unused.
     */
    public void update() {
        load();
        for (int i = 0; i < brushes.size(); i++) {
            brushes.get(i).update();
        }
    }
}
