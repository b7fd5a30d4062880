package com.lordanor.wkb.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lordanor.wkb.Steps;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.config.ServerConfig;
import app.crop.StoragePaths;
import stubs.server.StandInServer;

// A crash is written to a trace file with the device details, sent to the backend and passed on to the previous handler.
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.stop();
    }

    @Test
    public void crashIsWrittenUploadedAndPassedOn() throws Exception {
        ServerConfig.setServerUrl(server.start());
        // Without mounted external storage the trace file would have nowhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One-element arrays let the lambda record values, since captured locals must be
        // effectively final.
        final Throwable[] passedOn = {null};
        final int[] sentBefore = {0};
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            passedOn[0] = error;
            // Counts the uploads at the moment the crash is passed on; the assertion below needs
            // that count to be 1.
            sentBefore[0] = server.received("service/product/errorlogfile").size();
        });
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("board crashed");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        // the previous handler ends the process, so the report has to be sent by then
        assertEquals(1, sentBefore[0]);
        File[] traces = new File(StoragePaths.rootDir + "wkb").listFiles((dir, name) -> name.endsWith(".trace"));
        assertEquals(1, traces.length);
        String trace = new String(Files.readAllBytes(traces[0].toPath()), "UTF-8");
        assertTrue(trace.contains("App Version: "));
        assertTrue(trace.contains("board crashed"));
        Steps.await(() -> server.received("service/product/errorlogfile").size() == 1);
        assertEquals(trace, server.received("service/product/errorlogfile").get(0).getString("CrashReport"));
    }
}
