// Stand-in for the Play review library's task completion listener.
package review;

public interface PluginCallbacks<T> {
    void requestReview(ReviewResultCallback<T> task);
}
