/*
 * Reads and writes whole text files as strings, using the default charset of InputStreamReader and
 * OutputStreamWriter.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IOFileLoader {
    /**
     * A null text writes an empty file. createNewFile does nothing if the file exists, and
     * FileOutputStream then truncates it.
     */
    public static void exportTextToFile(String text, File file) throws IOException {
        if (text == null) text = "";

        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
        outputStreamWriter.write(text);
        outputStreamWriter.flush();
        outputStreamWriter.close();
    }

    public static String loadTextFromFile(File file) throws IOException {
        // Fails early for a missing file instead of letting the stream open fail.
        if (!file.exists()) throw new FileNotFoundException();

        StringBuffer ret = new StringBuffer("");

        FileInputStream fis = new FileInputStream(file);

        InputStreamReader inputStreamReader =
                new InputStreamReader(fis);

        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line = bufferedReader.readLine();
        // Every line gets a trailing "\n", so "a\r\nb" loads as "a\nb\n". An empty file yields "".
        while (line != null) {
            ret.append(line).append("\n");
            line = bufferedReader.readLine();
        }

        bufferedReader.close();
        inputStreamReader.close();
        fis.close();

        return ret.toString();
    }

    /**
     * Loads through Core.classExporter.loadJson with the stored relative path and the Main
     * context. Unlike the File overload, it declares no IOException.
     */
    public static String loadTextFromFile(PFile file) {
        Context context = Main.getContext();

        return Core.classExporter.loadJson(file.getFilePath(), context);
    }
}
