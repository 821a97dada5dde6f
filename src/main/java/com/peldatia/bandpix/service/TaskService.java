/*
 * Runs parcelable Callable tasks that arrive by intent on background executors, grouped by
 * notification id. onStartCommand reads the action and task extras, gives BaseTask and
 * NotificationTask instances the service context and notification manager, then hands each task to
 * TaskRunner to submit or cancel. TaskRunner keeps one executor and one map of pending futures per
 * group. RemovingCallable drops a task's entry when it ends, and cancel uses that map to find what
 * is still pending. DialogActivity rebuilds a task intent, asking a yes/no question first when
 * given alert text, and forwards it to this service.
 */
package com.peldatia.bandpix.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationManagerCompat;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.service.upload.BaseTask;
import com.peldatia.bandpix.service.upload.NotificationTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskService extends Service {

    /**
     * Created in onCreate and shut down in onDestroy, so it lives as long as the service instance.
     */
    private TaskRunner          taskRunner;

    private NotificationManagerCompat notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives only through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        taskRunner = new TaskRunner();
        notificationManager = NotificationManagerCompat.from(this);
    }

    @Override
    public void onDestroy() {
        // The runner is shut down before the superclass call, so running tasks are interrupted and
        // any later submit is ignored.
        taskRunner.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action extra falls back to NEW_TASK just below, so it still submits
        // its task.
        TaskAction action = (TaskAction) intent.getSerializableExtra("action");
        if (action == null) {
            action = TaskAction.NEW_TASK;
        }
        // The task extra is unparcelled here into a new object, so cancel relies on equals and
        // hashCode to match it with the instance that was submitted.
        Callable<?> callable = intent.getParcelableExtra("task");
        switch (action) {
        // A retry takes the same path as a new task: the unparcelled copy gets its context and is
        // submitted afresh.
        case RETRY_TASK:
        case NEW_TASK:
        {
            // Context and notification manager are set before submit because the task may start on
            // an executor thread as soon as it is queued.
            if (callable instanceof BaseTask) {
                ((BaseTask) callable).setContext(this);
            }
            if(callable instanceof NotificationTask){
                ((NotificationTask) callable).setNotificationManager(notificationManager);
            }
            taskRunner.submit(callable);
            break;
        }
        case CANCEL_TASK:
        {
            taskRunner.cancel(callable);
            break;
        }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver intents, so queued tasks are not resumed automatically.
        return START_NOT_STICKY;
    }

    /**
     * Builds a start intent with action NEW_TASK; the task must be Parcelable for the extra and
     * also a Callable for onStartCommand to run it.
     */
    public static <U extends Parcelable, T> Intent createIntent(Context context, U u) {
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("action", TaskAction.NEW_TASK);
        intent.putExtra("task", u);
        return intent;
    }

    /**
     * Wraps a task so that, whether call returns or throws, its entry in the group's future map is
     * removed, and the map stops holding tasks that have finished running.
     */
    private static class RemovingCallable<V> implements Callable<V> {

        private final Callable<V>            delegate;

        private final Map<Callable<?>, Future<?>> futures;

        public RemovingCallable(Map<Callable<?>, Future<?>> futures, Callable<V> callable) {
            this.futures = futures;
            this.delegate = callable;
        }

        @Override
        public V call() throws Exception {
            try {
                return delegate.call();
            } finally {
                // Removes by the delegate, which is the same key submit used; the FutureTask
                // itself is never a key.
                futures.remove(delegate);
            }
        }
    }

    /**
     * Splits tasks into groups, each with a lazily created executor and a ConcurrentHashMap from
     * task to Future; every method picks the group through groupOf.
     */
    private static class TaskRunner {

        private boolean isShutdown;

        private SparseArray<Map<Callable<?>, Future<?>>> futuresByGroup;

        private SparseArray<ExecutorService> executorsByGroup;

        public TaskRunner() {
            futuresByGroup = new SparseArray<>();
            executorsByGroup = new SparseArray<>();
        }

        /**
         * Each notification id forms its own group; any other callable, including null, lands in
         * group 0.
         */
        private int groupOf(Callable<?> callable) {
            if (callable instanceof NotificationTask) {
                return ((NotificationTask) callable).getNotificationId();
            } else {
                return 0;
            }
        }

        /**
         * Reads without locking first and locks only to create, re-reading inside the lock so two
         * threads cannot create two executors for one group.
         */
        private ExecutorService getExecutor(int groupId) {
            ExecutorService executor = executorsByGroup.get(groupId);
            if (executor == null) {
                synchronized (this) {
                    executor = executorsByGroup.get(groupId);
                    if (executor == null) {
                        // group 0 runs tasks in parallel, every other group runs one task at a time
                        if (groupId == 0) {
                            executor = Executors.newCachedThreadPool();
                        } else {
                            // Core size 0 with an unbounded queue: the first task starts a single
                            // worker, later tasks wait in the queue, and the idle worker exits 60
                            // ms after the queue empties.
                            executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
                        }
                        executorsByGroup.put(groupId, executor);
                    }
                }
            }
            return executor;
        }

        /**
         * Same lazy, locked creation as getExecutor; a ConcurrentHashMap is used because
         * RemovingCallable removes entries from worker threads.
         */
        private Map<Callable<?>, Future<?>> getFutures(int groupId) {
            Map<Callable<?>, Future<?>> futures = futuresByGroup.get(groupId);
            if (futures == null) {
                synchronized (this) {
                    futures = futuresByGroup.get(groupId);
                    if (futures == null) {
                        futures = new ConcurrentHashMap<>();
                        futuresByGroup.put(groupId, futures);
                    }
                }
            }
            return futures;
        }

        /**
         * Once shutdown has begun, submissions are dropped silently and no future is recorded.
         */
        public void submit(Callable<?> callable) {
            if (isShutdown) {
                return;
            }
            int groupId = groupOf(callable);
            ExecutorService executor = getExecutor(groupId);
            Map<Callable<?>, Future<?>> futures = getFutures(groupId);
            FutureTask<?> future = new FutureTask<Object>(new RemovingCallable(futures, callable));
            // The future is recorded before execute; recorded after, a fast task could finish and
            // remove its entry first, leaving a stale future for cancel to find. A null callable
            // fails here with NullPointerException, since ConcurrentHashMap rejects null keys.
            futures.put(callable, future);
            executor.execute(future);
        }

        /**
         * cancel(true) interrupts the thread of a task that is already running; a task with no
         * recorded future is left alone.
         */
        public void cancel(Callable<?> callable) {
            int groupId = groupOf(callable);
            Map<Callable<?>, Future<?>> futures = getFutures(groupId);
            if (groupId == 0 || futures.size() <= 1) {
                Future<?> future = futures.get(callable);
                if (future != null) {
                    future.cancel(true);
                }
            } else {
                // cancelling inside a notification group with several pending tasks cancels the whole group
                Map<Callable<?>, Future<?>> clone = new HashMap<>(futures);
                futures.clear();
                for (Future<?> each : clone.values()) {
                    if (each != null) {
                        each.cancel(true);
                    }
                }
            }
        }

        /**
         * shutdownNow interrupts running tasks and discards queued ones in every group's executor.
         */
        public void shutdown() {
            isShutdown = true;
            synchronized (this) {
                for (int i = 0; i < executorsByGroup.size(); i++) {
                    executorsByGroup.valueAt(i).shutdownNow();
                }
                executorsByGroup.clear();
            }
        }
    }

    /**
     * When alert text is given, confirms a retry or cancel with the user, then forwards the same
     * intent to TaskService.
     */
    public static class DialogActivity extends BaseActivity {

        public static <U extends Parcelable, T> Intent createRetryIntent(Context context, U u, String alertMessage) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("task", u);
            intent.putExtra("action", TaskAction.RETRY_TASK);
            // Null or empty alert text is left out, which makes onCreate forward the intent
            // without asking.
            if (!TextUtils.isEmpty(alertMessage)) {
                intent.putExtra("alert", alertMessage);
            }
            return intent;
        }

        public static <U extends Parcelable, T> Intent createCancelIntent(Context context, U u, String alertMessage) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("task", u);
            intent.putExtra("action", TaskAction.CANCEL_TASK);
            if (!TextUtils.isEmpty(alertMessage)) {
                intent.putExtra("alert", alertMessage);
            }
            return intent;
        }

        private void relaunchTask(Intent launchIntent) {
            // Retargeting the received intent keeps its action and task extras, so the service
            // sees exactly what createRetryIntent or createCancelIntent put in.
            launchIntent.setClass(this, TaskService.class);
            startService(launchIntent);
            finish();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent launchIntent = getIntent();
            String alertMessage = launchIntent.getStringExtra("alert");

            if (TextUtils.isEmpty(alertMessage)) {
                relaunchTask(launchIntent);
            } else {
                // No listener handles dismissal, so only the two buttons forward the task or
                // finish the activity.
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setMessage(alertMessage)
                        .setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                relaunchTask(launchIntent);
                            }
                        })
                        .setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }

        @Override
        protected int getLayoutResId() {
            return 0;
        }
    }

    /**
     * Values travel as a Serializable extra under "action"; onStartCommand handles NEW_TASK and
     * RETRY_TASK the same way.
     */
    public enum TaskAction {
        NEW_TASK,
        RETRY_TASK,
        CANCEL_TASK
    }
}
