package com.norbero;

/** The app as the tests run it: the stand-in server is up, and the app's settings point at it. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        StandIn.server.httpPort();
        super.onCreate();
    }
}
