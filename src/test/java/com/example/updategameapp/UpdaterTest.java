package com.example.updategameapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls the updater as Unity does, against a file server on this machine. */
public class UpdaterTest extends SdkTestBase {
    private static final byte[] APK = "PK\u0003\u0004 a new game build".getBytes();
    private HttpServer files;
    private String filesUrl;
    private MainActivity updater;

    @Before
    public void startFileServer() throws Exception {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
            byte[] body = found ? APK : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        files.start();
        filesUrl = "http://127.0.0.1:" + files.getAddress().getPort();
        updater = start(MainActivity.class);
    }

    @After
    public void stopFileServer() {
        files.stop(0);
    }

    private static ViewGroup content(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int imageOf(ViewGroup layout) {
        return shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadSavesApkThenAsksToInstallIt() throws Exception {
        MainActivity.DownLoadNewAPK(updater, filesUrl + "/game.apk", "chan1");
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(progress));
        final Intent[] install = new Intent[1];
        waitUntil("install intent", () -> (install[0] = nextStartedActivity()) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "chan1/chan1.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        waitUntil("dialog closed", () -> !progress.isShowing());
    }

    @Test
    public void httpErrorShowsToastAndClosesDialog() throws Exception {
        MainActivity.DownLoadNewAPK(updater, filesUrl + "/missing.apk", "chan2");
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog progress = latestDialog();
        waitUntil("toast", () -> "\u8fde\u63a5\u8d85\u65f6".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("dialog closed", () -> !progress.isShowing());

        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        closed.close();
        MainActivity.DownLoadNewAPK(updater, "http://127.0.0.1:" + closed.getLocalPort() + "/game.apk", "chan3");
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog unreachable = latestDialog();
        waitUntil("dialog closed with no server", () -> unreachable != progress && !unreachable.isShowing());
    }

    @Test
    public void loadingDialogsShowTheirImageAndText() {
        Dialog loading = updater.createLoadingDialog(updater, "Loading the game");
        loading.show();
        assertEquals(R.drawable.publicloading, imageOf(content(loading)));
        assertEquals("Loading the game", ((TextView) content(loading).getChildAt(1)).getText().toString());
        assertFalse(shadowOf(loading).isCancelable());

        updater.StartWebView(updater);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog web = latestDialog();
        assertTrue(web.isShowing() && web != loading);
        assertEquals(R.drawable.loading_bg, imageOf(content(web)));
    }
}
