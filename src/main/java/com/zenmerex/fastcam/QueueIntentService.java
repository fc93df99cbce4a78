/*
 * Base service that runs queued intents one at a time on a background HandlerThread, and lets a
 * queued job be dropped or the running job be flagged as cancelled. Each start intent becomes a
 * Message whose what is the intent's "what" extra and whose arg1 is the start id. ServiceHandler
 * runs that message through onHandleIntent and then calls stopSelf with the id. A "STOP" intent
 * carrying the same extra cancels the job instead of queueing one.
 */
package com.zenmerex.fastcam;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class QueueIntentService extends Service {

    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String workerName;
    // Set on the main thread and read on the worker thread.
    private volatile int currentWhat;
    private volatile boolean currentCancelled = false;

    /**
     * @param name Used to name the worker thread.
     */
    public QueueIntentService(String name) {
        super();
        workerName = name;
    }

    /**
     * Removes every queued message with this what code; a job that is already running is not
     * affected.
     */
    public void removeFromQueue(int what) {
        Log.d("SERVICE", what + " removed from queue");
        handler.removeMessages(what);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started first, because getLooper waits for the started thread's
        // looper.
        HandlerThread thread = new HandlerThread("IntentService[" + workerName + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // A STOP action cancels the running job or drops a queued one
        if (intent.getAction() != null && intent.getAction().equals("STOP")) {
            // A STOP without the extra gives -1.
            int stopWhat = intent.getIntExtra("what", -1);

            // A match means the job is running now, so it can only be flagged. onHandleIntent sees
            // the flag only if it polls isCurrentCancelled.
            if (stopWhat == currentWhat) {
                setCurrentCancelled(true);

            } else {
                removeFromQueue(stopWhat);

                intent = new Intent();
                // GIF_STOPPED is broadcast whether or not a queued message was removed.
                intent.setAction("GIF_STOPPED");
                sendBroadcast(intent);

                if (stopWhat == currentWhat) {
                    setCurrentCancelled(true);
                }
            }
        } else {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            // Intents without the extra all share what 0.
            msg.what = intent.getIntExtra("what", 0);
            handler.sendMessage(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles one queued intent on the worker thread.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_REDELIVER_INTENT asks the system to restart the service with its last intent if
        // the process is killed; START_NOT_STICKY does not.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the worker thread and discards queued intents that have not
        // been handled.
        looper.quit();
    }

    private boolean redeliver;

    public void setCurrentWhat(int what) {
        currentWhat = what;
    }

    public boolean isCurrentCancelled() {
        return currentCancelled;
    }

    public void setCurrentCancelled(boolean currentCancelled) {
        this.currentCancelled = currentCancelled;
    }
}
