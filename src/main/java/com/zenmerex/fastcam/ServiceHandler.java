/*
 * Message handler bound to the worker looper of a QueueIntentService, running one job per message.
 */
package com.zenmerex.fastcam;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each queued intent on the service's worker thread.
 */
final class ServiceHandler extends Handler {

    final QueueIntentService service;

    public ServiceHandler(QueueIntentService service, Looper looper) {
        super(looper);

        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // The flag is reset and the id recorded before the job runs, so a STOP during
        // onHandleIntent matches it and an earlier cancel does not carry over. stopSelf stops the
        // service only if no newer start arrived.
        service.setCurrentCancelled(false);
        service.setCurrentWhat(msg.what);
        service.onHandleIntent((Intent)msg.obj);
        service.stopSelf(msg.arg1);
    }
}
