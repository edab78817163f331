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
        System.out.println("=== START\n" + device.run("screen"));
        System.out.println("=== SHORT\n" + device.run("tap 1", "tap 2", "tap 3", "tap OK"));
        System.out.println("=== MISMATCH\n" + device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 5", "tap OK"));
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        System.out.println("=== EMAIL\n" + device.run("screen"));
        System.out.println("=== ALBUMS\n" + device.run("type email me@example.com", "tap Next"));
        System.out.println("=== FILES\n" + device.run("files"));
        device.close();
        device = Device.open();
        System.out.println("=== RESTART\n" + device.run("screen"));
        for (int i = 0; i < 5; i++) System.out.println("=== WRONG " + i + "\n" + device.run("tap 9", "tap 9", "tap 9", "tap 9", "tap OK"));
        System.out.println("=== SEND\n" + device.run("tap Send"));
        System.out.println("=== MAIL\n" + device.run("mail"));
        System.out.println("=== RIGHT\n" + device.run("back", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK"));
        System.out.println("=== HOME2\n" + device.run("home 2000"));
        System.out.println("=== HOME6\n" + device.run("home 6000"));
    }
}
