// Stand-in for Capacitor's Bridge: creates and loads the registered plugins, serves the game to the
// WebView, routes each JS call to its @PluginMethod, and hands answers and events to the JS side,
// here a consumer of text lines (the console host or a test).
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Bridge {
    public static final String APP_URL = "https://localhost/";
    /** The JS side: receives each answer and event as a line of text. */
    public static Consumer<String> jsSide = System.out::println;

    private final AppCompatActivity activity;
    private final WebView webView;
    private final WebViewLocalServer localServer = new WebViewLocalServer();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public Bridge(AppCompatActivity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        this.webView = new WebView(activity);
        for (Class<? extends Plugin> type : pluginClasses) {
            try {
                Plugin plugin = type.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + type.getName(), e);
            }
        }
        for (Plugin plugin : plugins.values()) plugin.load();
        // As Capacitor does: a base path saved by a live update is served instead of the assets.
        String path = activity.getSharedPreferences("CapWebViewSettings", Context.MODE_PRIVATE)
                .getString("serverBasePath", null);
        if (path != null && !path.isEmpty() && new File(path).isDirectory()) {
            setServerBasePath(path);
        } else {
            localServer.hostAssets("public");
            webView.loadUrl(APP_URL);
        }
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewLocalServer getLocalServer() {
        return localServer;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void setServerBasePath(String path) {
        localServer.hostFiles(path);
        webView.post(() -> webView.loadUrl(APP_URL));
    }

    /** Calls plugin.method with data as the JS side does, and returns the call to watch. */
    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject data) {
        PluginCall call = new PluginCall(this, pluginName, methodName, data);
        Plugin plugin = plugins.get(pluginName);
        Method method = null;
        if (plugin != null) {
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.isAnnotationPresent(PluginMethod.class)) method = m;
            }
        }
        if (method == null) {
            call.reject("\"" + pluginName + "." + methodName + "()\" is not implemented", "UNIMPLEMENTED", null);
            return call;
        }
        try {
            // The plugin method runs at once on the caller's thread, whereas Capacitor queues
            // plugin calls onto its own plugin handler thread.
            method.invoke(plugin, call);
        } catch (InvocationTargetException e) {
            call.reject(String.valueOf(e.getCause()), null, null);
        } catch (IllegalAccessException e) {
            call.reject(e.toString(), null, null);
        }
        return call;
    }

    void sendResponse(PluginCall call) {
        String name = call.getPluginId() + "." + call.getMethodName();
        jsSide.accept(call.getErrorMessage() == null && call.getResult() != null
                ? name + " resolve " + call.getResult()
                : name + " reject " + call.getErrorCode() + " " + call.getErrorMessage());
    }

    void triggerEvent(Plugin plugin, String eventName, JSObject data) {
        String name = plugin.getClass().getAnnotation(CapacitorPlugin.class).name();
        jsSide.accept(name + " event " + eventName + " " + data);
    }

    public void onResume() {
        for (Plugin plugin : plugins.values()) plugin.handleOnResume();
    }

    public void onPause() {
        for (Plugin plugin : plugins.values()) plugin.handleOnPause();
    }

    public void onDestroy() {
        for (Plugin plugin : plugins.values()) plugin.handleOnDestroy();
    }
}
