/*
 * Runs FtpUtils against a local FtpSide server whose root is a temporary folder that plays the
 * drone's card. The server's host and port are passed through the system properties drone.ftpHost
 * and drone.ftpPort. A SavedSettings object is made before they are set, and it is restored in
 * finally. The test uploads a file and a folder, checks the listing, deletes a file by a backslash
 * path, and then reconnects to check that a new session lists the same.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SavedSettings;
import standin.drone.FtpSide;

@RunWith(RobolectricTestRunner.class)
public class FtpUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsListsAndDeletesOnTheDroneCard() throws Exception {
        File card = tmp.newFolder("card");
        FtpSide ftp = new FtpSide(card, 0);
        SavedSettings settings = new SavedSettings("drone.ftpHost", "drone.ftpPort");
        System.setProperty("drone.ftpHost", "127.0.0.1");
        // The value start returns is what FtpUtils is told to use as the port.
        System.setProperty("drone.ftpPort", String.valueOf(ftp.start()));
        File photos = tmp.newFolder("DCIM");
        byte[] jpg = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(photos, "a.jpg").toPath(), jpg);
        File log = tmp.newFile("fly.log");
        Files.write(log.toPath(), "log".getBytes(StandardCharsets.UTF_8));
        try {
            FtpUtils utils = new FtpUtils();
            assertTrue(utils.connect());
            assertTrue(utils.upload(log, ""));
            assertTrue(utils.upload(photos, ""));
            // The folder upload copied the folder's file byte for byte into DCIM on the card.
            assertArrayEquals(jpg, Files.readAllBytes(new File(card, "DCIM/a.jpg").toPath()));

            // the folder upload leaves the session where it started
            assertEquals("[DCIM 0, fly.log 3]", names(utils.getAllFile("")));
            // The path is given with backslashes, rooted at the card.
            assertTrue(utils.deleteFile("\\DCIM\\a.jpg"));
            assertFalse(new File(card, "DCIM/a.jpg").exists());
            utils.disconnect();

            // A fresh session must list the same entries: DCIM as size 0 and fly.log as its three
            // bytes.
            assertTrue(utils.connect());
            assertEquals("[DCIM 0, fly.log 3]", names(utils.getAllFile("")));
            utils.disconnect();
        } finally {
            ftp.stop();
            settings.restore();
        }
    }

    private static String names(FTPFile[] files) {
        List<String> list = new ArrayList<>();
        for (FTPFile f : files) {
            list.add(f.getName() + " " + f.getSize());
        }
        // Natural order, so the order in which the server lists entries doesn't matter.
        list.sort(null);
        return list.toString();
    }
}
