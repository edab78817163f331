package com.obbemex.photoLocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchStartTest {
    private Device device;

    @Before
    public void setUp() throws Exception { device = Device.open(); }

    @After
    public void tearDown() { device.close(); }

    @Test
    public void explore() throws Exception {
        final long T0 = System.currentTimeMillis();
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            void p(String w, android.app.Activity a) { System.out.println("LC " + (System.currentTimeMillis() - T0) + " " + w + " " + a.getClass().getSimpleName() + " lastPause=" + (((MyApplication) a.getApplication()).mLastPause - T0)); }
            public void onActivityPreCreated(android.app.Activity a, android.os.Bundle b) { p("precreate", a); }
            public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { p("created", a); }
            public void onActivityStarted(android.app.Activity a) { p("started", a); }
            public void onActivityPreResumed(android.app.Activity a) { p("preresume", a); }
            public void onActivityResumed(android.app.Activity a) { p("resumed", a); }
            public void onActivityPaused(android.app.Activity a) { p("paused", a); }
            public void onActivityStopped(android.app.Activity a) { p("stopped", a); }
            public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(android.app.Activity a) { p("destroyed", a); }
        });
        System.out.println("=== START\n" + device.run("screen"));
        System.out.println("=== SHORT\n" + device.run("tap 1", "tap 2", "tap 3", "tap OK"));
        System.out.println("=== MISMATCH\n" + device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 5", "tap OK"));
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        System.out.println("=== EMAIL\n" + device.run("screen"));
        device.run("type email me@example.com");
        long t0 = System.currentTimeMillis();
        final Thread main = Thread.currentThread();
        final java.util.Map<String,Integer> hist = new java.util.TreeMap<>();
        Thread sampler = new Thread(() -> { try { while (true) { Thread.sleep(50); StackTraceElement[] st = main.getStackTrace(); StringBuilder k = new StringBuilder(); int n=0; for (StackTraceElement e : st) { String c = e.getClassName(); if (!c.startsWith("java.")&&!c.startsWith("jdk.")&&!c.startsWith("sun.")) { k.append(c).append('.').append(e.getMethodName()).append(':').append(e.getLineNumber()).append(" < "); if (++n>=14) break; } } synchronized(hist){ hist.merge(k.toString(),1,Integer::sum);} } } catch (InterruptedException ie) {} });
        sampler.start();
        String sc = device.run("tap Next");
        sampler.interrupt(); sampler.join();
        hist.entrySet().stream().sorted((a,b)->b.getValue()-a.getValue()).limit(25).forEach(e -> System.out.println("SAMPLE " + e.getValue() + " " + e.getKey()));
        System.out.println("=== ALBUMS took " + (System.currentTimeMillis() - t0) + "\n" + sc);
        System.out.println("=== FILES\n" + device.run("files"));
        device.close();
        device = Device.open();
        System.out.println("=== RESTART\n" + device.run("screen"));
        for (int i = 0; i < 5; i++) System.out.println("=== WRONG " + i + "\n" + device.run("tap 9", "tap 9", "tap 9", "tap 9", "tap OK"));
        System.out.println("=== SEND\n" + device.run("tap Send"));
        System.out.println("=== MAIL\n" + device.run("mail"));
        System.out.println("=== RIGHT\n" + device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK"));
        System.out.println("=== HOME2\n" + device.run("home 2000"));
        System.out.println("=== HOME6\n" + device.run("home 6000"));
    }
}
