// Stand-in for the Play review library's task: complete when made; its listeners run on the main
// thread.
package review;

import android.os.Handler;
import android.os.Looper;

public class ReviewResultCallback<T> {
    private final boolean successful;
    private final T result;

    public ReviewResultCallback(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Returns the value even if unsuccessful; a failed Play task throws.
     */
    public T getResult() {
        return result;
    }

    public ReviewResultCallback<T> addOnCompleteListener(PluginCallbacks<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.requestReview(this));
        return this;
    }
}
