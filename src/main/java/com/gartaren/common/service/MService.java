/*
 * Base for local Android services. On creation it asks the subclass which broadcast actions to
 * accept, registers one receiver that forwards each matching intent to handleBroadcast, and
 * creates a Persistor in P. On destruction it unregisters that receiver. Binding returns a binder
 * that hands clients the service object itself.
 */
package com.gartaren.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.gartaren.common.persist.Persistor;

public abstract class MService extends Service {

    private BroadcastReceiver broadcastReceiver;
    private final IBinder binder = new MServiceBinder();
    protected Persistor P;

    abstract protected void registerIntents(IntentFilter intentFilter);

    abstract protected void handleBroadcast(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final IntentFilter intentFilter = new IntentFilter();
        registerIntents(intentFilter);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };

        // Registration comes only after registerIntents has filled the filter; a filter left
        // without actions matches no broadcast.
        registerReceiver(broadcastReceiver, intentFilter);

        // Create the permanent store
        P = new Persistor(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handing out MService.this directly works only for clients in the same process as the
     * service.
     */
    public class MServiceBinder extends Binder {
        public MService getService() {
            return MService.this;
        }
    }
}
