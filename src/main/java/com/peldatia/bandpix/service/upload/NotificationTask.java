/*
 * Wraps a BaseTask through ProgressTask's constructor and shows its lifecycle in one system
 * notification, chosen by notificationId. onStart posts an ongoing notification with an
 * indeterminate bar, and tapping it opens the cancel dialog. onProgress posts percentages on a
 * single background thread. onSuccess and onFailure replace the notification with a dismissible
 * final state, and the failure state carries a retry intent. onCancel removes it. Each call reuses
 * the same lazily built NotificationCompat.Builder, so the final states keep the icon and title
 * that onStart set. The progressClosed flag is written under this object's lock, which stops
 * queued progress posts from overwriting a final state.
 */
package com.peldatia.bandpix.service.upload;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.service.TaskService;
import com.peldatia.bandpix.util.NotificationHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationTask<V> extends ProgressTask<V> {
    /**
     * Used both as the notification id and as the PendingIntent request code, so tasks built with
     * the same id share one notification slot.
     */
    private final int notificationId;

    /**
     * String and drawable resource ids are kept as ints so they can be parcelled; each text is
     * resolved with getString when it is shown.
     */
    private final int smallIcon;
    private final int titleResId;
    private final int messageResId;
    private final int successTextResId;
    private final int failTextResId;
    private final int startIntentTextResId;
    private final int failIntentTextResId;

    /**
     * Runtime collaborators that are not written to the Parcel. A rebuilt copy needs
     * setNotificationManager, and its builder and executor are created again on first use.
     */
    protected transient NotificationManagerCompat notificationManager;
    protected transient NotificationCompat.Builder notificationBuilder;
    protected transient ExecutorService executor;
    protected transient Future<?> progressFuture;
    /**
     * Set to true by onSuccess, onFailure and onCancel while holding the object lock, and read
     * under the same lock by each queued progress post.
     */
    private transient volatile boolean progressClosed;

    public NotificationManagerCompat getNotificationManager() {
        return notificationManager;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * A single thread runs posts in submission order, so a later percentage can never replace an
     * earlier one out of order.
     */
    protected ExecutorService getExecutor() {
        if(executor == null) {
            synchronized(this) {
                if(executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * Needs the Context to be set. The second constructor argument is the notification channel id
     * that NotificationHelper.createChannel returns.
     */
    protected NotificationCompat.Builder getNotificationBuilder() {
        if(notificationBuilder == null) {
            synchronized(this) {
                if(notificationBuilder == null) {
                    notificationBuilder = new NotificationCompat.Builder(getContext(), NotificationHelper.createChannel(getContext()));
                }
            }
        }
        return notificationBuilder;
    }

    public void setNotificationManager(NotificationManagerCompat notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * Both intent methods pass the same request code to getActivity. If the two intents match
     * under Intent.filterEquals, FLAG_UPDATE_CURRENT replaces the extras of the existing
     * PendingIntent instead of making a second one.
     */
    protected PendingIntent createFailPendingIntent(String retryMessage) {
        Intent intent = TaskService.DialogActivity.createRetryIntent(getContext(), this, retryMessage);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    protected PendingIntent createStartPendingIntent(String cancelMessage) {
        Intent intent = TaskService.DialogActivity.createCancelIntent(getContext(), this, cancelMessage);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag is set before building, inside the lock. A progress post waiting for the lock then
     * returns, and cannot overwrite the failure text with a bar. setProgress(0, 0, false) removes
     * the bar, and the content intent now opens the retry dialog.
     */
    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        PendingIntent pendingIntent = createFailPendingIntent(getContext().getString(failIntentTextResId));
        synchronized(this) {
            progressClosed = true;
            Notification notification = getNotificationBuilder()
                    .setContentIntent(pendingIntent)
                    .setContentText(getContext().getString(failTextResId))
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .build();
            getNotificationManager().notify(notificationId, notification);
        }
    }

    /**
     * Without the flag, a progress post still queued on the executor could post the notification
     * again after it has been removed.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        synchronized(this) {
            progressClosed = true;
            getNotificationManager().cancel(notificationId);
        }
    }

    /**
     * shutdownNow drops queued progress posts and interrupts the running one. The executor field
     * stays non-null, so a later onProgress would hit RejectedExecutionException from submit.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if(executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * progressFuture tracks only the latest post. For example, if 10 is still being posted when 20
     * and 30 arrive, both are skipped, but 100 is always submitted so the bar can reach full.
     */
    @Override
    public void onProgress(final int progress) {
        super.onProgress(progress);
        // Skip intermediate updates while the previous one is still being posted
        if(progress != 100 && progressFuture != null && !progressFuture.isDone()) {
            return;
        }
        progressFuture = getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                synchronized(NotificationTask.this) {
                    if(progressClosed) {
                        return;
                    }
                    Notification notification = getNotificationBuilder()
                            .setProgress(100, progress, false)
                            .build();
                    getNotificationManager().notify(notificationId, notification);
                }
            }
        });
    }

    /**
     * progressClosed is reset so that a task started again can post progress. The bar stays
     * indeterminate until the first onProgress, and setOngoing(true) prevents the user from
     * swiping the notification away.
     */
    @Override
    public void onStart() {
        super.onStart();
        progressClosed = false;
        PendingIntent pendingIntent = createStartPendingIntent(getContext().getString(startIntentTextResId));
        Notification notification = getNotificationBuilder()
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setContentTitle(getContext().getString(titleResId))
                .setContentText(getContext().getString(messageResId))
                .setAutoCancel(false)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build();
        getNotificationManager().notify(notificationId, notification);
    }

    /**
     * The start intent is cleared so that tapping the finished notification no longer opens the
     * cancel dialog.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        synchronized(this) {
            progressClosed = true;
            Notification notification = getNotificationBuilder()
                    .setContentIntent((PendingIntent)null)
                    .setContentText(getContext().getString(successTextResId))
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .build();
            getNotificationManager().notify(notificationId, notification);
        }
    }

    /**
     * The field order must match the Parcel constructor exactly. super runs first, as super(in)
     * does when reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notificationId);
        dest.writeInt(smallIcon);
        dest.writeInt(titleResId);
        dest.writeInt(messageResId);
        dest.writeInt(successTextResId);
        dest.writeInt(failTextResId);
        dest.writeInt(startIntentTextResId);
        dest.writeInt(failIntentTextResId);
    }

    protected NotificationTask(Parcel in) {
        super(in);
        notificationId = in.readInt();
        smallIcon = in.readInt();
        titleResId = in.readInt();
        messageResId = in.readInt();
        successTextResId = in.readInt();
        failTextResId = in.readInt();
        startIntentTextResId = in.readInt();
        failIntentTextResId = in.readInt();
    }

    /**
     * Declared with the raw type, so the type parameter is inferred again when a copy is rebuilt.
     */
    public static final Parcelable.Creator<NotificationTask> CREATOR = new Parcelable.Creator<NotificationTask>() {
        @Override
        public NotificationTask createFromParcel(Parcel in) {
            return new NotificationTask<>(in);
        }

        @Override
        public NotificationTask[] newArray(int size) {
            return new NotificationTask[size];
        }
    };

    /**
     * Only the Builder calls this constructor. super(task) hands the wrapped task to ProgressTask.
     */
    private NotificationTask(BaseTask<V> task, int notificationId, int smallIcon, int titleResId,
                             int messageResId, int successTextResId, int failTextResId,
                             int startIntentTextResId, int failIntentTextResId) {
        super(task);
        this.notificationId = notificationId;
        this.smallIcon = smallIcon;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.successTextResId = successTextResId;
        this.failTextResId = failTextResId;
        this.startIntentTextResId = startIntentTextResId;
        this.failIntentTextResId = failIntentTextResId;
    }

    /**
     * By default the notification id is 0 and the icon and title are preset. The other text ids
     * stay 0 until they are set.
     */
    public static class Builder {
        private int notificationId = 0;
        private int smallIcon = R.drawable.small_noti_icon;
        private int titleResId = R.string.update_title;
        /**
         * getString(0) throws Resources.NotFoundException, so every text id the callbacks resolve
         * must be set before build.
         */
        private int messageResId;
        private int successTextResId;
        private int failTextResId;
        private int startIntentTextResId;
        private int failIntentTextResId;

        /**
         * One Builder can build several tasks, and each of them gets the same ids and so the same
         * notification slot.
         */
        public <T> NotificationTask<T> build(BaseTask<T> task) {
            return new NotificationTask<>(task, notificationId, smallIcon, titleResId,
                    messageResId, successTextResId, failTextResId, startIntentTextResId, failIntentTextResId);
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public Builder setSuccessTextResId(int successTextResId) {
            this.successTextResId = successTextResId;
            return this;
        }

        public Builder setFailTextResId(int failTextResId) {
            this.failTextResId = failTextResId;
            return this;
        }

        public Builder setStartIntentTextResId(int startIntentTextResId) {
            this.startIntentTextResId = startIntentTextResId;
            return this;
        }

        public Builder setFailIntentTextResId(int failIntentTextResId) {
            this.failIntentTextResId = failIntentTextResId;
            return this;
        }
    }
}
