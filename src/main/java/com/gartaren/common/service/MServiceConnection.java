/*
 * Starts and binds a given MService subclass, keeps the service object from its binder in an
 * atomic reference, and tells the Observer when the connection comes or goes. getService returns
 * null until onServiceConnected runs, and again after a disconnect.
 */
package com.gartaren.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicReference;

public class MServiceConnection {

    Observer observer;

    public interface Observer {
        void handleServiceConnected();
        void handleServiceDisconnected();
    }

    private ServiceConnection serviceConnection
            = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds only for a binder made by MService, so the target must be a MService
            // running in this process.
            MService.MServiceBinder mbinder = (MService.MServiceBinder) binder;
            MServiceConnection.this.service.set(mbinder.getService());
            observer.handleServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service.set(null);
            observer.handleServiceDisconnected();
        }
    };

    private AtomicReference<MService> service = new AtomicReference<MService>(null);

    /**
     * The observer must be non-null, since both callbacks call it without a check.
     */
    public MServiceConnection(Class<? extends MService> clazz, Context context, Observer observer) {
        this.observer = observer;

        // Start the service if not already running
        context.startService(new Intent(context, clazz));

        // Connect to the service
        final Intent intent = new Intent(context, clazz);
        // Because the service was also started, unbind alone does not stop it.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        context.unbindService(serviceConnection);
    }

    public MService getService() {
        return service.get();
    }
}
