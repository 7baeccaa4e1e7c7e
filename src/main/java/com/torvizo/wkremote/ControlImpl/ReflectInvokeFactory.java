package com.torvizo.wkremote.ControlImpl;

import android.app.Application;
import android.os.Handler;

public class ReflectInvokeFactory {
    // The host app that loads this code hands in its Application and a main-thread Handler.
    public static Application mApplication;
    public static Handler mHandler;
}
