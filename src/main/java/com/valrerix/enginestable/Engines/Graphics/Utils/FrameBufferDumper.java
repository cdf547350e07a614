/*
 * Gathers the colour and depth textures of frame buffers, plus any extra textures, and paints them
 * as a grid of tiles over a dark full-screen background. Both dump overloads only collect
 * textures. displayList works out the grid from the count and draws each tile through GUI.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import JAVARuntime.Color;
import JAVARuntime.GUI;
import JAVARuntime.Screen;
import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.Texture.ColorTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

public class FrameBufferDumper {
    private final static Color background = new Color(10, 10, 10);

    /**
     * The varargs form keeps every non-null colour texture and each depth texture, without
     * removing duplicates.
     */
    public static void dump(FrameBuffer... buffers) {
        List<TextureInstance> texturess = new ArrayList<>();

        for (int i = 0; i < buffers.length; i++) {
            FrameBuffer buffer = buffers[i];
            // A buffer with no colour textures is skipped whole, including its depth texture.
            if (buffer == null || !buffer.hasColorTextures()) continue;

            for (int i2 = 0; i2 < buffer.colorTexturesCount(); i2++) {
                ColorTexture texture = buffer.getColorTexture(i2);

                if (texture == null) continue;
                texturess.add(texture);
            }

            if (buffer.hasDepth())
                texturess.add(buffer.getDepth());
        }

        displayList(texturess);
    }

    public static void dump(List<FrameBuffer> buffers) {
        dump(buffers, null);
    }

    public static void dump(List<FrameBuffer> buffers, List<TextureInstance> rawTextures) {
        List<TextureInstance> texturess = new ArrayList<>();

        if (buffers != null) {
            for (int i = 0; i < buffers.size(); i++) {
                FrameBuffer buffer = buffers.get(i);
                if (buffer == null || !buffer.hasColorTextures()) continue;

                for (int i2 = 0; i2 < buffer.colorTexturesCount(); i2++) {
                    ColorTexture texture = buffer.getColorTexture(i2);

                    if (texture == null) continue;
                    // The list form drops textures it has already collected, so a texture shared
                    // between buffers appears once.
                    if (texturess.contains(texture)) continue;
                    texturess.add(texture);
                }

                if (buffer.hasDepth())
                    if (!texturess.contains(buffer.getDepth()))
                        texturess.add(buffer.getDepth());
            }
        }

        // Raw textures are appended after all buffer textures, with no duplicate check.
        if (rawTextures != null) {
            texturess.addAll(rawTextures);
        }

        displayList(texturess);
    }

    private static void displayList(List<TextureInstance> textures) {
        int screenWidth = Screen.getWidth();
        int screenHeight = Screen.getHeight();

        // The white texture drawn with the background colour covers the whole screen before any
        // tile is drawn.
        GUI.drawImage(background, Texture.white(), 0, 0, screenWidth, screenHeight);

        int count = textures.size();
        // Starts from the smallest square that fits the count, e.g. 10 items give 4x4 before
        // trimming.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(Math.sqrt(count));

        // Até dois elementos: uma linha com duas colunas; até quatro: grade 2x2
        if (count <= 2) {
            // Zero textures also take this branch, so only the background is drawn.
            columns = 2;
            rows = 1;
        } else if (count <= 4) {
            columns = 2;
            rows = 2;
        } else {
            // Ajustar colunas e linhas para formar um grid mais próximo de um quadrado
            boolean flag = false;
            while (columns * rows < count) {
                if (flag) {
                    rows++;
                } else {
                    columns++;
                }
                flag = !flag;
            }

            // Se houver mais células do que o necessário, ajustar
            while ((columns * rows) - columns >= count) {
                // Drops a row while the remaining rows still hold every item: 5 items start at
                // 3x3, 9-3=6>=5 so rows becomes 2, then 6-3=3<5 stops, giving 3x2.
                rows--;
            }
        }

        // Calcula o tamanho de cada quadrante baseado no tamanho da tela
        int quadWidth = screenWidth / columns;
        // Integer division: 1080 px over 3 columns gives 360 px tiles, and any remainder stays
        // background.
        int quadHeight = screenHeight / rows;

        int index = 0;
        // Tiles fill row by row from the top-left, and the method returns once textures run out,
        // so trailing cells stay empty.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (index >= textures.size()) {
                    return;
                }
                TextureInstance texture = textures.get(index);
                GUI.drawImage(texture.toJAVARuntime(), x * quadWidth, y * quadHeight, quadWidth, quadHeight, false, true);
                index++;
            }
        }
    }
}
