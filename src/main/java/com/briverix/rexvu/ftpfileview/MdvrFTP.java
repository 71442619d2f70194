/*
 * Wraps a ThxFTP worker and turns its callbacks into Messages posted to five caller-supplied
 * Handlers, one per kind of event, so results reach whichever thread each Handler runs on.
 * Commands go the other way: each public method sets fields on the worker and queues command
 * codes, which it runs one at a time in order. startFTP must come first, because ThxFTP.start
 * clears the queue before the connect is queued.
 */
package com.briverix.rexvu.ftpfileview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class MdvrFTP {

    private ThxFTP thx_ftp;

    /**
     * Message data keys: PER for downloading, ERR for error, allFile for all_file and INI_DOWN for
     * down_ini; connect_success gets a message with no data.
     */
    public Handler h_connect_success;
    public Handler h_error;
    public Handler h_downloading;
    public Handler h_all_file;
    public Handler h_down_ini;

    public MdvrFTP(Context context, Handler connect_success, Handler error, Handler downloading, Handler all_file,
            Handler down_ini) {
        h_connect_success = connect_success;
        h_error = error;
        h_downloading = downloading;
        h_all_file = all_file;
        h_down_ini = down_ini;

        thx_ftp = new ThxFTP(context);
        thx_ftp.setFTPCallback(cb_ftp);
    }

    public void startFTP() {
        thx_ftp.start();
        thx_ftp.setCMD(ThxFTP.FTP_CONNECT);
    }

    public void setCommand(int cmd) {
        thx_ftp.setCMD(cmd);
    }

    /**
     * An empty path is ignored; otherwise the worker changes to it and relists, falling back to
     * /blackbox if the change fails.
     */
    public void setCurrentPath(String path) {
        if (!path.equals("")) {
            thx_ftp.current_path = path;
            setCommand(ThxFTP.FTP_CHANGE_LIST);
        }
    }

    /**
     * The relist is queued before the download because the worker takes the file's size from the
     * listing of its last FTP_CHANGE_LIST.
     */
    public void Down(String path, String file_name) {
        thx_ftp.current_path = path;
        thx_ftp.down_file_name = file_name;
        setCommand(ThxFTP.FTP_CHANGE_LIST);
        setCommand(ThxFTP.FTP_DOWN);
    }

    public void stop() {
        thx_ftp.stop();
    }

    ThxFTP.onFTPCallback cb_ftp = new ThxFTP.onFTPCallback() {

        @Override
        public void onDownloading(int percent, final boolean complete) {
            // Caps progress at 99 until the worker reports completion, so 100 reaches the handler
            // only with a finished transfer; -1 for failure passes through unchanged.
            if (percent >= 100 && !complete) {
                percent = 99;
            }
            Message msg = h_downloading.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("PER", percent);
            msg.setData(b);
            h_downloading.sendMessage(msg);
        }

        @Override
        public void onErrorMsg(final String err_msg) {
            Message msg = h_error.obtainMessage();
            Bundle b = new Bundle();
            b.putString("ERR", err_msg);
            msg.setData(b);
            h_error.sendMessage(msg);
        }

        @Override
        public void onConnected(final boolean connection, int err) {
            // Only a successful connection posts a message; connection failures reach the caller
            // through onErrorMsg instead.
            if (connection) {
                Message msg = h_connect_success.obtainMessage();
                h_connect_success.sendMessage(msg);
            }
        }

        @Override
        public void onListAllFiles(final ArrayList<String> files) {
            Message msg = h_all_file.obtainMessage();
            Bundle b = new Bundle();
            b.putStringArrayList("allFile", files);
            msg.setData(b);
            h_all_file.sendMessage(msg);
        }

        @Override
        public void onDownIni(boolean down) {
            Message msg = h_down_ini.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("INI_DOWN", down);
            msg.setData(b);
            h_down_ini.sendMessage(msg);
        }
    };

}
