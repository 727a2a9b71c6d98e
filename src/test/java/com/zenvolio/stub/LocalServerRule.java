package com.zenvolio.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;

import app.launcher.PolicyManager2;

/**
 * Runs the server stand-in on a free localhost port with its data in a temporary folder, and points
 * the app's upload and restore settings at it.
 */
public class LocalServerRule extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        // Port 0 lets the system pick a free port; port() reads back the one in use.
        server = StubServer.start(0, getRoot());
        String base = "http://localhost:" + port() + "/";
        PolicyManager2.getInstance().applyPolicy(new JSONObject().put("dataCapture_usageLogUploadURL", base)
                .put("mobileMD_mobieRestoreRequestUrl", base + "mobie/restore"), false);
    }

    @Override
    protected void after() {
        // Stopped before the temporary folder is deleted, so it never serves from a removed
        // folder.
        server.stop(0);
        super.after();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A file of the server's data folder, e.g. "backups/x.backupMobie.zip". */
    public File data(String path) {
        return new File(getRoot(), path);
    }
}
