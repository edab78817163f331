package com.obbemex.photoLocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;

import static org.junit.Assert.assertTrue;

/** S2: the first run sets a PIN and a recovery email and opens the album list. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.open();
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void firstRunSetsPinAndEmailAndOpensTheAlbums() {
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        String screen = device.run("type email me@example.com", "tap Next");

        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
        assertTrue(screen, screen.contains("\"Camera\""));
        String root = Common.getRootPath(device.activity());
        assertTrue(new File(root, "Camera").isDirectory());
        assertTrue(new File(root, "Camera/.thumbs").isDirectory());
    }
}
