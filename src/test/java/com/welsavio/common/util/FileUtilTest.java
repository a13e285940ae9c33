/*
 * Tests FileUtil on plain files under a JUnit TemporaryFolder, so no Android runner is needed and
 * everything is removed after each test.
 */
package com.welsavio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File utilities that no screen reaches yet: create and delete, a file's checksum, a download's temporary name. */
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createMakesWhatIsAskedAndDeleteRemovesAFileOrAWholeDirectory() throws Exception {
        File dir = new File(tmp.getRoot(), "dir");
        assertTrue(FileUtil.create(dir.getPath(), true));
        assertTrue(dir.isDirectory());
        File file = new File(dir, "a.txt");
        assertTrue(FileUtil.create(file.getPath(), false));
        assertTrue(file.isFile());
        File sub = new File(dir, "sub");
        // A nested directory holding a file, so deleteDir must remove contents recursively before
        // the directory itself can go.
        assertTrue(sub.mkdir() && new File(sub, "b.txt").createNewFile());

        FileUtil.deleteFile(file);
        assertFalse(file.exists());
        FileUtil.deleteDir(dir.getPath());
        assertFalse(dir.exists());
    }

    @Test
    public void checksumKeepsItsLeadingZeroAndADownloadWithoutNameOrHeaderGetsATemporaryName() throws Exception {
        File file = tmp.newFile("f");
        Files.write(file.toPath(), "file 8".getBytes(StandardCharsets.UTF_8));
        // The expected digest begins with a zero, so a hex conversion that dropped leading zeros
        // would give 31 characters and fail.
        assertEquals("0e2d86584aff0f9c3585ac0516a91d39", FileUtil.getFileMD5(file));

        // The URL's last segment has no extension and the bare response has no header naming a
        // file, so the name must fall back to a .tmp one.
        String name = FileUtil.getTempFileName("http://127.0.0.1:20301/download/latest",
                new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK"));
        assertTrue(name, name.endsWith(".tmp"));
    }
}
