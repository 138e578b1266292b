package com.ixbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the started (not bound) services.
 */
public class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
