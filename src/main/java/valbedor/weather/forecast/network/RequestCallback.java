/*
 * Callback contract for network results; each method carries the TaskType so one listener can tell
 * its requests apart.
 */
package valbedor.weather.forecast.network;

public interface RequestCallback {

    void onProgress(TaskType taskType, long progress, int maxProgress);

    void onSuccess(TaskType taskType, String response);

    void onFailure(TaskType taskType, int code, String description);

    void onError(TaskType taskType, int code, String description);
}
