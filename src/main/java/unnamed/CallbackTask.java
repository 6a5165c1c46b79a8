/*
 * Wraps a compute step so it can run as either a Runnable or a Callable, reporting start, success
 * or failure to an optional TaskCallback. The static enabled flag is shared by all tasks and turns
 * computing off for every one of them.
 */
package unnamed;

import java.util.concurrent.Callable;

public abstract class CallbackTask implements Runnable, Callable {
    protected TaskCallback callback;
    public boolean failed;
    public static boolean enabled = true;

    public CallbackTask(TaskCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * 执行任务
     */
    public abstract Object compute();

    /**
     * Calls onStart, then compute only while enabled. A successful compute goes to onSuccess. A
     * disabled run, or any Throwable, goes to onEnd instead and the returned result is null.
     */
    @Override
    public Object call() {
        Object result=null;
        try{
        if (callback != null)
            callback.onStart(this);
        if (enabled) {
            result = compute();
        } else {
            callback.onEnd(this, enabled, failed, null);
        }
        }catch(Throwable t){
            if (callback != null)
                callback.onEnd(this, enabled, failed, t);
            // Returning here skips onSuccess, so one call reports at most one of onSuccess or
            // onEnd.
            return result;
        }
        if (callback != null && enabled){
        	callback.onSuccess(this, result);	
        }
        return result;
    }

    /**
     * Any Exception from call, such as one thrown by onSuccess outside the try block, is printed
     * and dropped, since run can neither return nor throw it.
     */
    @Override
    public void run() {
        try {
            call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
