/*
 * Runs submitted CallbackTask objects on a pool of three to five threads fed by a priority queue.
 * Idle threads, core ones included, exit after three seconds. MobileMacTask and PanBankBindTask
 * each build their own instance per request.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {
    private BlockingQueue taskQueue;
    protected Context context;

    private ThreadPoolExecutor executor;

    public RequestExecutor(Context context) {
        this.taskQueue = new PriorityBlockingQueue(5);
        this.executor = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS, this.taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        this.executor.allowCoreThreadTimeOut(true);
        this.context = context;
    }

    public void submit(CallbackTask wrapper) {
        this.executor.execute(wrapper);
    }
}
