// Stand-in for Capacitor's PluginCall: one call from the JS side, its arguments and its answer.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Records each answer on the call, with a settled flag set before the bridge is told, so the host
 * can read the answer back; Capacitor's PluginCall offers no such record.
 */
public class PluginCall {
    private final Bridge bridge;
    private final String pluginId;
    private final String methodName;
    private final JSObject data;
    private volatile boolean settled;
    private JSObject result;
    private String errorMessage;
    private String errorCode;

    public PluginCall(Bridge bridge, String pluginId, String methodName, JSObject data) {
        this.bridge = bridge;
        this.pluginId = pluginId;
        this.methodName = methodName;
        this.data = data;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getMethodName() {
        return methodName;
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Float getFloat(String name, Float defaultValue) {
        Object value = data.opt(name);
        return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public JSArray getArray(String name, JSArray defaultValue) {
        JSONArray value = data.optJSONArray(name);
        if (value == null) return defaultValue;
        try {
            return new JSArray(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject value) {
        result = value == null ? new JSObject() : value;
        settled = true;
        bridge.sendResponse(this);
    }

    public void reject(String message) {
        reject(message, null, null);
    }

    /**
     * The exception argument is ignored in this stub, whereas Capacitor's reject logs it.
     */
    public void reject(String message, String code, Exception exception) {
        errorMessage = message;
        errorCode = code;
        settled = true;
        bridge.sendResponse(this);
    }

    public boolean isSettled() {
        return settled;
    }

    public JSObject getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
