/*
 * Tests log upload and app update through Bridge from a running AppActivity. Upload zips a log
 * folder, stores it under the cos path of the files folder and reports success or failure to the
 * scripts, which lastScriptLine reads. The update download fetches from LocalServer and saves the
 * bytes as update.apk in the cache folder only when the server answers with the file.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ScriptLines;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Jobs 13 and 14: log upload and app update. */
@RunWith(RobolectricTestRunner.class)
public class UploadAndUpdateTest {

    private Context context;

    @Before
    public void setUp() {
        context = Robolectric.setupActivity(AppActivity.class);
    }

    private static String lastScriptLine() {
        List<String> lines = ScriptLines.all();
        return lines.get(lines.size() - 1);
    }

    /**
     * Writes two small logs into files/logs, creating the folder; a second call overwrites them.
     */
    private File logFolder() throws IOException {
        File folder = new File(context.getFilesDir(), "logs");
        folder.mkdirs();
        for (String name : new String[] {"a.log", "b.log"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(("log " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return folder;
    }

    @Test
    public void uploadZipsTheLogAndTellsScripts() throws IOException {
        Bridge.uploadLogToServer(logFolder().getPath(), "game1.zip");
        assertEquals("window['Bridge']['callback']('uploadLog',[true,'']);", lastScriptLine());

        // The upload lands at this path under the files folder, so the zip can be opened directly.
        File uploaded = new File(context.getFilesDir(), "cos/ap-shanghai/avalon-YOUR_APPID/log/game1.zip");
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(uploaded)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Entry names may carry leading folders, so each is cut to start at logs/.
                names.add(entry.getName().substring(entry.getName().indexOf("logs/")));
            }
        }
        names.sort(null);
        assertEquals(List.of("logs/a.log", "logs/b.log"), names);
    }

    @Test
    public void uploadFailuresReachScripts() throws IOException {
        // A missing folder fails at the zip step, with the compression failure message.
        Bridge.uploadLogToServer(new File(context.getFilesDir(), "missing").getPath(), "game2.zip");
        assertEquals("window['Bridge']['callback']('uploadLog',[false,'压缩日志文件失败']);", lastScriptLine());

        // A file where the storage folder should be makes the upload fail.
        assertTrue(new File(context.getFilesDir(), "cos").createNewFile());
        Bridge.uploadLogToServer(logFolder().getPath(), "game3.zip");
        // With the zip made, the blocked storage folder gives the upload failure message instead.
        assertEquals("window['Bridge']['callback']('uploadLog',[false,'上传日志失败']);", lastScriptLine());
    }

    @Test
    public void downloadSavesTheServersPackage() throws IOException {
        byte[] apk = "PK package bytes".getBytes(StandardCharsets.UTF_8);
        File saved = new File(context.getCacheDir(), "update.apk");
        try (LocalServer server = new LocalServer(apk)) {
            // A 404 saves nothing; only the answer from /file is written.
            Bridge.downloadAndInstall(server.url("/missing"));
            assertFalse(saved.exists());
            Bridge.downloadAndInstall(server.url("/file"));
        }
        // The saved bytes must match the served ones exactly.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
