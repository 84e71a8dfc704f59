// Stand-in for Capacitor's WebViewLocalServer: where the WebView's pages are served from, either a
// folder of the app's assets or a folder on disk.
package com.getcapacitor;

public class WebViewLocalServer {
    private String basePath = "public";
    private boolean isAsset = true;

    public void hostAssets(String assetPath) {
        isAsset = true;
        basePath = assetPath;
    }

    public void hostFiles(String path) {
        isAsset = false;
        basePath = path;
    }

    public String getBasePath() {
        return basePath;
    }

    public boolean isAsset() {
        return isAsset;
    }
}
