/*
 * A started, unbound service that calls play on AlarmRingManager.getInstance() at each start and
 * stop on destroy. START_NOT_STICKY means it is not recreated after being killed.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlarmService extends Service {

    @Override
    public void onDestroy() {
        AlarmRingManager.getInstance().stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        AlarmRingManager.getInstance().play(this);
        return START_NOT_STICKY;
    }

}
