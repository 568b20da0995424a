/*
 * Sends one JSON payload by HTTP POST on a background thread and hands the trimmed reply to the
 * main thread. The URL is the server_url string resource with a method name appended. Callers
 * assign the static method field before constructing a task. The constructor copies that field
 * into taskMethod, so changing the static field later does not redirect a task that is already
 * built.
 */
package com.selrator.EventManager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one JSON array to the server method that was set in the static method field when the
 * task was built, and returns the reply; getEvents opens DisplayListView with it.
 */
public class BackgroundTask extends AsyncTask<String, Void, String> {
    /**
     * Shared endpoint name for the next task to be built; it is read only in the constructor, so
     * it must be assigned before new BackgroundTask(...).
     */
    public static String method;
    private final String taskMethod;
    private final Context context;

    public BackgroundTask(Context context) {
        this.context = context;
        // Snapshot taken at construction: MainActivity sets "getEvents" and then constructs, so
        // this task keeps "getEvents" even if method changes before it runs.
        this.taskMethod = method;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // No separator is inserted between the resource and the method name; they are
            // concatenated as they are.
            URL url = new URL(context.getString(R.string.server_url) + taskMethod);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            // Only params[0] is sent, encoded as UTF-8 to match the Content-Type header.
            outputStream.write(params[0].getBytes("UTF-8"));
            outputStream.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline, and the trim on return removes the last one, so a
                // one-line reply comes back unchanged.
                reply.append(line).append("\n");
            }
            reader.close();
            connection.disconnect();
            return reply.toString().trim();
        } catch (IOException e) {
            Log.e("BackgroundTask", taskMethod + " failed", e);
            // Null marks a failed call; onPostExecute then starts nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The constant-first equals also copes with a null taskMethod; replies from every other
        // method are dropped.
        if ("getEvents".equals(taskMethod) && result != null) {
            Intent intent = new Intent(context, DisplayListView.class);
            intent.putExtra("json_data", result);
            context.startActivity(intent);
        }
    }
}
