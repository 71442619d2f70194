/*
 * Runs an FTP client session on its own worker thread, driven by a queue of command codes that
 * other threads add with setCMD. About every 100 ms the loop sends a NOOP when connected and then
 * runs at most one command. A command can connect and log in, change directory and cache its
 * listing, download a listed file into the save path, walk /blackbox for .avi names, or fetch
 * /setup/setup.ini. Results and errors go out through the onFTPCallback, which must be set before
 * start because run checks it only once. current_path, down_file_name and the cached listing carry
 * state between commands, so a download needs an earlier FTP_CHANGE_LIST.
 */
package com.briverix.rexvu.ftpfileview;

import android.content.Context;
import android.util.Log;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.util.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class ThxFTP implements Runnable {

    private final String ip = Define.DOWN_IP;
    private final int port = Define.DOWN_PORT;
    private final String id = "";
    private final String pw = "";

    /**
     * Non-null only while a worker has been started; stop() uses it to tell whether there is
     * anything to stop.
     */
    Thread thread = null;
    /**
     * Written by start and stop on the caller's thread and read by the worker each cycle, hence
     * volatile.
     */
    volatile boolean is_running = false;

    /**
     * 64 KiB buffer size handed to the client right after connecting.
     */
    static final int BUF_SIZE = 65536;

    private Context context;
    /**
     * Filled from the caller's thread and drained by the worker, through a concurrent queue.
     */
    private Queue<Integer> cmd;
    private FTPClient ftp_client;
    private onFTPCallback cb_ftp = null;
    private SetupXMLManager setupXMLManager;

    private ArrayList<String> arr_file;

    /**
     * Directory used by FTP_CHANGE_LIST and as the parent of the remote download path; reset to
     * /blackbox by start and by every successful login.
     */
    public String current_path = "/blackbox";
    public String down_file_name = "";

    /**
     * FTP_READY has no case in run and falls to default, so queuing it only uses up one cycle.
     */
    public static final int FTP_READY = 0;
    public static final int FTP_CONNECT = 1;
    public static final int FTP_DOWN = 2;
    public static final int FTP_CHANGE_LIST = 3;
    public static final int FTP_GET_ALLFILE = 4;
    public static final int FTP_DOWN_SETUP = 5;

    public ThxFTP(Context context) {
        this.context = context;
        this.cmd = new ConcurrentLinkedQueue<Integer>();
        this.ftp_client = new FTPClient();
        this.setupXMLManager = new SetupXMLManager(context);
        this.arr_file = new ArrayList<String>();
    }

    /**
     * Every method is called on the worker thread, so implementations must hand results to other
     * threads themselves.
     */
    public static interface onFTPCallback {
        public void onDownloading(int percent, boolean complete);

        public void onErrorMsg(String err_msg);

        public void onConnected(boolean connection, int err);

        public void onListAllFiles(ArrayList<String> files);

        public void onDownIni(boolean down);
    }

    /**
     * Called once by start after the thread is launched, paired with jniUninitFTP in stop.
     */
    native int jniInitFTP();

    native int jniUninitFTP();

    /**
     * Enqueues without blocking; queued commands run one per loop cycle, in the order they were
     * added.
     */
    public void setCMD(int cmd) {
        this.cmd.offer(cmd);
    }

    public void setFTPCallback(onFTPCallback cb) {
        cb_ftp = cb;
    }

    @Override
    public void run() {

        // With no callback the worker returns at once, without entering the loop or touching the
        // connection.
        if (cb_ftp != null) {

            long file_size = 0;

            // Listing from the latest FTP_CHANGE_LIST; FTP_DOWN reads file sizes from it and does
            // nothing while it is null.
            FTPFile[] ftp_files = null;
            FTPFile[] tree_year;
            FTPFile[] tree_month;
            FTPFile[] tree_day;
            FTPFile[] tree_hour;
            FTPFile[] tree_file;
            FTPFile tree_year_next = null;
            FTPFile tree_month_next = null;
            FTPFile tree_day_next = null;
            FTPFile tree_hour_next = null;

            // Counts consecutive cycles with an empty queue; any command resets it to zero.
            int cmdCnt = 0;

            boolean noop_ret = false;

            while (is_running) {
                try {
                    // Paces the loop, and is where the interrupt from stop() lands when the worker
                    // is idle.
                    Thread.sleep(100);

                    // A NOOP every cycle keeps the control connection busy between commands.
                    if (ftp_client.isConnected()) {
                        noop_ret = ftp_client.sendNoOp();
                    }

                    Log.i("ftp", "noop(): " + noop_ret);

                    // Only one command is taken per cycle, so three queued commands need at least
                    // three cycles of 100 ms.
                    int size = cmd.size();
                    if (size > 0) {
                        cmdCnt = 0;
                        switch (cmd.poll()) {
                            case FTP_CONNECT:
                                // Reconnecting closes any existing session first, so a repeated
                                // FTP_CONNECT starts a fresh login.
                                if (ftp_client.isConnected()) {
                                    ftp_client.logout();
                                    ftp_client.disconnect();
                                }

                                ftp_client.setConnectTimeout(Define.CONNECT_TIMEOUT);
                                ftp_client.setDataTimeout(Define.DOWN_TIMEOUT);
                                // File and directory names on the control channel are encoded and
                                // decoded as EUC-KR.
                                ftp_client.setControlEncoding("EUC-KR");

                                ftp_client.connect(ip, port);

                                ftp_client.setBufferSize(BUF_SIZE);
                                ftp_client.setControlKeepAliveTimeout(300);

                                // Any reply other than 2xx ends the command with an error and no
                                // onConnected.
                                if (FTPReply.isPositiveCompletion(ftp_client.getReplyCode()) == false) {
                                    ftp_client.disconnect();
                                    cb_ftp.onErrorMsg("failed to connect to /" + ip);
                                    break;
                                }
                                ftp_client.setSoTimeout(Define.SOCK_TIMEOUT);

                                Log.i("ftp", "get ReplyString :" + ftp_client.getReplyString());
                                if (ftp_client.login(id, pw) == false) {
                                    ftp_client.logout();
                                    ftp_client.disconnect();
                                    cb_ftp.onErrorMsg("failed to connect to /" + ip + " check id, pw");
                                    break;
                                }

                                ftp_client.setFileType(FTP.BINARY_FILE_TYPE);
                                ftp_client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                                // In active mode the server opens the data connection back to this
                                // device for each listing and transfer.
                                ftp_client.enterLocalActiveMode();
                                current_path = "/blackbox";

                                cb_ftp.onConnected(true, 1);
                                break;
                            case FTP_DOWN:
                                // Reports -1 as well as the error, so a progress display waiting
                                // on this download is told it ended.
                                if (ftp_client.isConnected() == false) {
                                    cb_ftp.onErrorMsg(context.getResources().getString(R.string.CONNECT_CLOSE));
                                    cb_ftp.onDownloading(-1, false);
                                } else {
                                    if (ftp_files != null) {
                                        ftp_client.sendNoOp();

                                        // The local copy keeps the remote file name and goes into
                                        // the save path from SetupXMLManager, replacing any file
                                        // of that name.
                                        String _path = setupXMLManager.loadSavePath() + "/" + down_file_name;
                                        File get_file = new File(_path);

                                        // A name missing from the listing has no size.
                                        file_size = 0;
                                        for (int i = 0; i < ftp_files.length; i++) {
                                            if (ftp_files[i].getName().equals(down_file_name)) {
                                                file_size = ftp_files[i].getSize();
                                                break;
                                            }
                                        }

                                        // A name absent from the cached listing, or a zero-size
                                        // file, reports -1 before any local file is opened.
                                        if (file_size <= 0) {
                                            cb_ftp.onDownloading(-1, false);
                                            break;
                                        }
                                        // Always positive here because of the check above, so the
                                        // progress division below cannot divide by zero.
                                        final long total_size = file_size;

                                        Log.i("ftp", "file donw start ===== path: " + _path + ", size: " + file_size);

                                        FileOutputStream outputStream = new FileOutputStream(get_file);
                                        CountingOutputStream cos = new CountingOutputStream(outputStream) {
                                            @Override
                                            protected void beforeWrite(int n) {
                                                super.beforeWrite(n);
                                                // Uses the count before this write, so progress lags
                                                // one chunk: after 32768 of 65536 bytes it reports
                                                // 50, and 100 comes only from the completion report
                                                // after retrieveFile.
                                                long progress = this.getCount() * 100L / total_size;
                                                cb_ftp.onDownloading((int) progress, false);
                                            }
                                        };

                                        // Completion is reported only for a transfer the server
                                        // completed; a refused one reports -1.
                                        if (ftp_client.retrieveFile(current_path + "/" + down_file_name, cos))
                                            cb_ftp.onDownloading(100, true);
                                        else
                                            cb_ftp.onDownloading(-1, false);
                                        // Closing the underlying stream also ends the counting
                                        // wrapper, which holds no buffer of its own.
                                        outputStream.close();

                                        Log.i("ftp", "file down complete");
                                    }
                                }
                                break;
                            case FTP_CHANGE_LIST:
                                // An empty path leaves both the directory and the cached listing
                                // unchanged.
                                if (current_path.equals("") == false) {
                                    // A directory that cannot be entered falls back to /blackbox,
                                    // and the listing below then shows /blackbox instead.
                                    if (ftp_client.changeWorkingDirectory(current_path) == false) {
                                        current_path = "/blackbox";
                                        ftp_client.changeWorkingDirectory(current_path);
                                    }

                                    // Replaced on every change so that FTP_DOWN always takes sizes
                                    // from the most recent directory.
                                    ftp_files = null;
                                    ftp_files = ftp_client.listFiles();
                                }
                                break;
                            case FTP_GET_ALLFILE:
                                if (ftp_client.isConnected()) {
                                    ftp_client.sendNoOp();
                                    Log.i("ftp", "read start=======================");
                                    // Each scan fills a new list, so a repeated scan lists each name once.
                                    arr_file = new ArrayList<String>();
                                    // Walks /blackbox and then year, month, day and hour folders,
                                    // skipping non-directories at each level. It collects every
                                    // hour-folder entry whose name contains .avi anywhere, keeping
                                    // only bare names without their folders.
                                    tree_year = ftp_client.listFiles("/blackbox");

                                    for (int l = 0; l < tree_year.length; l++) {
                                        if (tree_year[l].isDirectory()) {
                                            tree_year_next = tree_year[l];

                                            tree_month = ftp_client.listFiles("/blackbox/" + tree_year_next.getName());
                                            for (int m = 0; m < tree_month.length; m++) {
                                                if (tree_month[m].isDirectory()) {
                                                    tree_month_next = tree_month[m];

                                                    tree_day = ftp_client.listFiles("/blackbox/" + tree_year_next.getName()
                                                            + "/" + tree_month_next.getName());

                                                    for (int n = 0; n < tree_day.length; n++) {
                                                        if (tree_day[n].isDirectory()) {
                                                            tree_day_next = tree_day[n];
                                                            // Sends an extra NOOP before each day folder, since
                                                            // the walk can take many listing round trips.
                                                            ftp_client.sendNoOp();
                                                            tree_hour = ftp_client.listFiles("/blackbox/"
                                                                    + tree_year_next.getName() + "/"
                                                                    + tree_month_next.getName() + "/" + tree_day_next.getName());

                                                            for (int o = 0; o < tree_hour.length; o++) {
                                                                if (tree_hour[o].isDirectory()) {
                                                                    tree_hour_next = tree_hour[o];
                                                                    tree_file = ftp_client.listFiles("/blackbox/"
                                                                            + tree_year_next.getName() + "/"
                                                                            + tree_month_next.getName() + "/"
                                                                            + tree_day_next.getName() + "/"
                                                                            + tree_hour_next.getName());

                                                                    for (int p = 0; p < tree_file.length; p++) {
                                                                        if (tree_file[p].getName().indexOf(".avi") > -1) {
                                                                            arr_file.add(tree_file[p].getName());
                                                                            Log.i("ftp", "read file: "
                                                                                    + tree_file[p].getName());
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Sent only when the client was connected at the start;
                                    // otherwise this command produces no callback at all.
                                    cb_ftp.onListAllFiles(arr_file);
                                    Log.i("ftp", "read end=======================");
                                }

                                break;
                            case FTP_DOWN_SETUP:

                                // A lost connection sends two separate error messages and no
                                // onDownIni.
                                if (ftp_client.isConnected() == false) {
                                    cb_ftp.onErrorMsg(context.getResources().getString(R.string.CONNECT_CLOSE));
                                    cb_ftp.onErrorMsg("failed to connect.");
                                } else {
                                    ftp_client.sendNoOp();
                                    // Always saved as setup.ini in the save path; onDownIni
                                    // reports whether the server completed the transfer.
                                    File down_file = new File(setupXMLManager.loadSavePath() + "/" + "setup.ini");
                                    FileOutputStream os = new FileOutputStream(down_file);

                                    boolean down_complete = ftp_client.retrieveFile("/setup/setup.ini", os);
                                    if (down_complete) {
                                        cb_ftp.onDownIni(true);
                                    } else {
                                        cb_ftp.onDownIni(false);
                                    }
                                    os.close();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // No command queued for too many cycles and no session: report and shut down
                        if (cmdCnt > 30 && !ftp_client.isConnected()) {
                            // The check sees cmdCnt above 30 on the 32nd consecutive empty cycle,
                            // at least 3.2 s without a command while disconnected.
                            cb_ftp.onErrorMsg("failed to connect to /" + ip);
                            stop();
                        }
                        cmdCnt += 1;
                    }
                } catch (IOException e) {
                    // Any I/O failure reports its message and ends the worker, so a new start() is
                    // needed before more commands run.
                    Log.i("ftp", e.getMessage());

                    cb_ftp.onErrorMsg(e.getMessage());
                    break;
                } catch (InterruptedException e) {
                    // Only stop() interrupts: the worker ends even if a restart set the flag again.
                    break;
                }
            }
            try {
                // Reached on every exit from the loop, including stop(), so the session is closed
                // on the worker thread.
                ftp_client.logout();
                ftp_client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any earlier worker first, then clears the queue and resets path state, so commands
     * queued before start are dropped.
     */
    public void start() {
        stop();
        cmd.clear();
        current_path = "/blackbox";
        down_file_name = "";
        is_running = true;
        thread = new Thread(this);
        thread.start();

        jniInitFTP();
    }

    /**
     * Does not wait for the worker; its final logout and disconnect happen later, on the worker
     * thread.
     */
    public void stop() {
        if (thread != null) {
            jniUninitFTP();
            // The flag is cleared before interrupt, and a worker woken from sleep leaves the loop.
            is_running = false;
            try {
                thread.interrupt();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Cleared so that a second stop() without a start() in between does nothing.
            thread = null;
        }
    }
}
