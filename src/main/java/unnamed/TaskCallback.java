/*
 * Lets a task's runner hear when the task starts, how it ended, and what it produced on success.
 */
package unnamed;

/**
 * What a CallbackTask reports to whoever runs it.
 */
public interface TaskCallback {
	void onStart(CallbackTask task);

	void onEnd(CallbackTask task, boolean enabled, boolean failed, Throwable error);

	void onSuccess(CallbackTask task, Object result);
}
