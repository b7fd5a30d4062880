/*
 * Extracts a zip archive into a directory and reports progress to an OnStatusChangeListener. Both
 * entry points open the archive, check that it is valid and apply the password if it is encrypted;
 * failures at these first steps call the listener directly on the calling thread. Later events are
 * posted as Messages to statusHandler, which turns them back into listener calls on the Looper of
 * the thread that built this object, so it must be constructed on a thread that has a Looper.
 * loopUnzip copies entries one at a time on the calling thread, while unzip lets zip4j extract in
 * its own thread and polls its progress monitor.
 */
package com.lordanor.wkb.lessonplan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Unzip {

    private OnStatusChangeListener listener;

    /**
     * Unpacks what, taskid, msg and percent from each message and routes it to the matching
     * listener method; unknown what codes are ignored. Returning false lets Handler.handleMessage
     * see the message too.
     */
    private Handler statusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            String taskId = bundle.getString("taskid");
            String log = bundle.getString("msg");
            switch (what) {
                case Status.START:
                    listener.onStart(taskId);
                    break;
                case Status.HANDLING:
                    int percent = bundle.getInt("percent");
                    listener.onHandling(taskId, percent, log);
                    break;
                case Status.COMPLETED:
                    listener.onCompleted(taskId);
                    break;
                case Status.ERROR:
                    listener.onError(taskId, log);
                    break;
            }
            return false;
        }

    });

    public Unzip(OnStatusChangeListener listener) {
        this.listener = listener;
    }


    public interface OnStatusChangeListener {
        void onStart(String taskId);

        void onHandling(String taskId, int percent, String log);

        void onCompleted(String taskId);

        void onError(String taskId, String msg);
    }


    public class Status {
        public static final int START = 1001;
        public static final int HANDLING = 1002;
        public static final int COMPLETED = 1003;
        public static final int ERROR = 1004;
    }

    /**
     * True when at least one entry is a file; an archive with no entries or only directories
     * counts as empty, and callers then report COMPLETED without extracting anything.
     */
    private boolean checkZip(List<FileHeader> fileHeaders) {
        int tolSize = 0;
        for (FileHeader fileHeader : fileHeaders) {
            if (fileHeader.isDirectory()) continue; // directory
            tolSize++;
        }
        return tolSize > 0;
    }


    /**
     * Resolves fileName under baseDir and rejects names whose canonical path lands outside it. For
     * baseDir /data/x, "a/b.txt" gives /data/x/a/b.txt and passes, while "../b.txt" becomes
     * /data/b.txt, which does not start with /data/x/ and throws IOException. The separator is
     * added to the prefix so a sibling such as /data/xy is not taken for a child.
     */
    private File entryFile(String baseDir, String fileName) throws IOException {
        File file = new File(baseDir + "/" + fileName);
        String basePath = new File(baseDir + "/").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside the target directory: " + fileName);
        }
        return file;
    }

    /**
     * Posts rather than calls, so listener callbacks arrive on the handler's thread even when sent
     * from the poller thread. percent is stored only for HANDLING, the only case in which
     * statusHandler reads it.
     */
    private void sendMessage(int what, String taskId, String msg, int percent) {
        Message message = new Message();
        message.what = what;
        Bundle bundle = message.getData();
        bundle.putString("taskid", taskId);
        bundle.putString("msg", msg);
        if (what == Status.HANDLING) {
            bundle.putInt("percent", percent);
        }
        statusHandler.sendMessage(message);
    }

    /**
     * Extracts every entry on the calling thread and blocks until done. Backslashes in entry names
     * become slashes before resolving; directories are made with mkdirs and files are written in 1
     * KB chunks, with both streams closed in finally blocks. Progress counts entries, directories
     * included: with one directory and three files, HANDLING reports 25, 50, 75 and 100. Any
     * ZipException or IOException after START, including a path rejected by entryFile, stops the
     * loop and posts ERROR; files already written stay on disk.
     */
    public void loopUnzip(String taskId, String zipFilePath, String destDir, String password) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
        } catch (ZipException e) {
            listener.onError(taskId, e.getMessage());
            return;
        }

        if (!zipFile.isValidZipFile()) {
            listener.onError(taskId, "verification failed");
            return;
        }

        try {
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
        } catch (ZipException e) {
            listener.onError(taskId, e.getMessage());
            return;
        }

        try {
            sendMessage(Status.START, taskId, null, 0);
            List fileHeaders = zipFile.getFileHeaders();
            if (!checkZip(fileHeaders)) {
                sendMessage(Status.COMPLETED, taskId, null, 0);
                return;
            }
            Iterator iterator = fileHeaders.iterator();
            int totalSize = fileHeaders.size();
            int curSize = 0;
            while (iterator.hasNext()) {
                FileHeader fileHeader = (FileHeader) iterator.next();
                String fileName = fileHeader.getFileName().replaceAll("\\\\", "/");
                if (!fileHeader.isDirectory()) {
                    File file = entryFile(destDir, fileName);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    ZipInputStream in = zipFile.getInputStream(fileHeader);
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            int readLen = -1;
                            byte[] buff = new byte[1024];
                            while ((readLen = in.read(buff)) != -1) {
                                out.write(buff, 0, readLen);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    File folder = entryFile(destDir, fileName);
                    folder.mkdirs();
                }

                curSize++;

                sendMessage(Status.HANDLING, taskId, "", (curSize * 100 / totalSize));
            }
            sendMessage(Status.COMPLETED, taskId, null, 0);
        } catch (ZipException | IOException e) {
            sendMessage(Status.ERROR, taskId, "" + e.getMessage(), 0);
        }
    }

    /**
     * Checks all entry paths first, then starts zip4j's extractAll in its own thread and a poller
     * thread that reports its ProgressMonitor. Failures up to and including the extractAll call go
     * straight to the listener; once the poller runs, events travel through statusHandler.
     */
    public void unzip(final String taskId, String zipFilePath, String folderName, final String password) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
        } catch (ZipException e) {
            listener.onError(taskId, e.getMessage());
            return;
        }

        if (!zipFile.isValidZipFile()) {
            listener.onError(taskId, "verification failed");
            return;
        }

        try {
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
        } catch (ZipException e) {
            listener.onError(taskId, e.getMessage());
            return;
        }

        try {
            List fileHeaders = zipFile.getFileHeaders();
            if (!checkZip(fileHeaders)) {
                sendMessage(Status.COMPLETED, taskId, null, 0);
                return;
            }
            // Every entry, directory or file, is resolved only to run entryFile's containment
            // check; one bad name aborts before anything is extracted.
            for (Object header : fileHeaders) {
                entryFile(folderName, ((FileHeader) header).getFileName().replaceAll("\\\\", "/"));
            }
        } catch (ZipException | IOException e) {
            listener.onError(taskId, e.getMessage());
            return;
        }
        final ProgressMonitor progress = zipFile.getProgressMonitor();
        // Samples the monitor every 100 ms, posting HANDLING with the current file name and
        // percent until percentDone reaches 100, or posting ERROR with no message as soon as the
        // monitor holds an exception. COMPLETED is posted only when the loop ended without an
        // error.
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendMessage(Status.START, taskId, null, 0);
                    Throwable error;
                    int percent;
                    do {
                        error = progress.getException();
                        if (error != null) {
                            sendMessage(Status.ERROR, taskId, null, 0);
                            break;
                        }
                        percent = progress.getPercentDone();
                        String operation = progress.getFileName();
                        sendMessage(Status.HANDLING, taskId, operation, percent);
                        Thread.sleep(100);
                    } while (percent < 100);
                    if (error == null) {
                        sendMessage(Status.COMPLETED, taskId, null, 0);
                    }
                } catch (InterruptedException e) {
                    sendMessage(Status.ERROR, taskId, null, 0);
                }
            }
        });

        // Must come before extractAll so that the call returns at once and extraction goes on in
        // the background while the poller reads the monitor.
        zipFile.setRunInThread(true);

        try {
            zipFile.extractAll(folderName);
            poller.start();
        } catch (ZipException e) {
            listener.onError(taskId, e.getMessage());
        }
    }

}
