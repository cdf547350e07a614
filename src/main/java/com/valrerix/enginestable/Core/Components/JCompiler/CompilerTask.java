/*
 * Android background task that walks its string arguments, publishing progress as the percentage
 * of items reached, and returns an empty string.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import android.os.AsyncTask;

public class CompilerTask extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... strings) {
        for (int i = 0, len = strings.length; i < len; i++) {
            String _import = strings[i];
            // Uses the index before each item, so with 4 items it reports 0, 25, 50 and 75, never
            // 100.
            float percent = ((float) i / len) * 100;

            publishProgress((int) percent);
        }

        return "";
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {

    }

    protected void onPostExecute(final Long result) {

    }

}
