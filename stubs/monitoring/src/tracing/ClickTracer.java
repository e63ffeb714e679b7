package tracing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.function.Consumer;

import android.util.Log;
import android.view.View;

import app.core.ActionLogger;

/**
 * Stand-in for the monitoring agent's hooks (the APM library the app was built with cannot be had).
 * The agent only observes: each hook does what the call it wraps does, nothing more.
 * Other hooks of the agent (clicks, menus, lambdas) join this class as their callers come into the build.
 */
public final class ClickTracer {

    private ClickTracer() {
    }

    /** list item, options-menu item and pager page hooks (the main screen's lists, menus and domain pager) */
    public static void onItemClickEnter(android.view.View view, int position) {
    }

    public static void onItemClickExit() {
    }

    public static void onMenuItemClickEnter(android.view.MenuItem item) {
    }

    public static void onMenuItemClickExit() {
    }

    public static void onPageSelectedEnter(int position) {
    }

    public static void onPageSelectedExit() {
    }

    public static void prepare(URLConnection connection) {
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static OutputStream getOutputStream(URLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public static int getResponseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    /** pull-to-refresh hooks (the managed users' list) */
    public static void onRefreshEnter() {
    }

    public static void onRefreshExit() {
    }

    public static void onClickEnter(View view) {
    }

    public static void onClickExit() {
    }

    public static void trace(Consumer<ActionLogger> action) {
    }

    public static void attach(Object webView) {
    }

    public static void info(String message, int code) {
        Log.i("tracker", message + " " + code);
    }

    public static void error(String message) {
        Log.e("tracker", message);
    }

    public static void exception(String message, Exception ex) {
        Log.e("tracker", message, ex);
    }
}
