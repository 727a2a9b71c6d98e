// Stand-in for the app's servers: one HTTP server on localhost for the endpoints the app calls
// (report upload processor, backup restore, community files, CIC policy check, app categories).
package com.zenvolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Usage: StubServer [port] [dataDir]. Files of stubs/server-data (policy.json, categories.properties)
 * are copied into dataDir when missing or older. Layout of dataDir: backups/, reports/, community/, cic/.
 */
public final class StubServer implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** Report names made by UsageLogDataStore.buildFileName: "<ts>.<kind>.zip" or "<account>.backupMobie.zip". */
    private static final Pattern REPORT_NAME = Pattern.compile("(\\d+)\\.(usageReport|errorReport|errorOnlyReport)\\.zip");
    private static final Pattern BACKUP_NAME = Pattern.compile("([^/\\\\]+)\\.backupMobie\\.zip");
    private static final Pattern ACCOUNT = Pattern.compile("[^/\\\\.][^/\\\\]*");
    private static final Pattern POLICY_VERSION = Pattern.compile("\"clientManager_policyVersion\"\\s*:\\s*(-?\\d+)");

    private final File dataDir;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "target/stub-server");
        HttpServer server = start(port, dataDir);
        System.out.println("StubServer on http://localhost:" + server.getAddress().getPort() + "/ with data in " + dataDir.getAbsolutePath());
    }

    /** Seeds dataDir and serves on localhost; port 0 takes a free one (see getAddress()). Tests stop it. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        seed(new File("stubs/server-data"), dataDir);
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String[] paths = {"/uploadprocessor/upload", "/mobie/restore", "/community/", "/cic/version", "/cic/policy", "/category"};
        for (String path : paths) {
            server.createContext(path, stub);
        }
        server.start();
        return server;
    }

    private static void seed(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                seed(file, target);
            } else if (!target.exists() || target.lastModified() < file.lastModified()) {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath();
        String method = exchange.getRequestMethod();
        System.out.println(method + " " + exchange.getRequestURI());
        try {
            boolean post = "/uploadprocessor/upload".equals(path) || "/category".equals(path);
            if (!method.equals(post ? "POST" : "GET")) {
                send(exchange, 405, "use " + (post ? "POST" : "GET"));
            } else if ("/uploadprocessor/upload".equals(path)) {
                upload(exchange);
            } else if ("/mobie/restore".equals(path)) {
                restore(exchange);
            } else if ("/community/".equals(path)) {
                community(exchange);
            } else if ("/cic/version".equals(path)) {
                policyVersion(exchange);
            } else if ("/cic/policy".equals(path)) {
                sendFile(exchange, new File(dataDir, "policy.json"), "application/json");
            } else {
                categories(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, e.toString());
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * LogUploader POSTs one zip with its name in Content-Disposition. Backups are kept per account
     * (the latest wins, restore serves it); reports per kind under their own names.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String name = fileName(exchange.getRequestHeaders().getFirst("Content-Disposition"));
        File target;
        Matcher backup = BACKUP_NAME.matcher(name);
        Matcher report = REPORT_NAME.matcher(name);
        if (backup.matches() && ACCOUNT.matcher(backup.group(1)).matches()) {
            target = new File(new File(dataDir, "backups"), name);
        } else if (report.matches()) {
            target = new File(new File(new File(dataDir, "reports"), report.group(2)), name);
        } else {
            send(exchange, 400, "unknown report file name: " + name);
            return;
        }
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try {
            copy(exchange.getRequestBody(), out);
        } finally {
            out.close();
        }
        int entries;
        try {
            ZipFile zip = new ZipFile(part);
            entries = zip.size();
            zip.close();
        } catch (IOException e) {
            entries = 0;
        }
        if (entries == 0) {
            part.delete();
            send(exchange, 400, "not a zip with entries: " + name);
            return;
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        send(exchange, 200, "stored " + dataDir.toPath().relativize(target.toPath()) + " (" + entries + " entries)");
    }

    /** MobieRestoreDownloadTask GETs ?accountid=<account>&mdversion=<version> and expects the backup zip. */
    private void restore(HttpExchange exchange) throws IOException {
        String account = query(exchange, "accountid");
        if (account == null || !ACCOUNT.matcher(account).matches()) {
            send(exchange, 400, "missing or bad accountid");
            return;
        }
        sendFile(exchange, new File(new File(dataDir, "backups"), account + ".backupMobie.zip"), "application/zip");
    }

    private void community(HttpExchange exchange) throws IOException {
        File root = new File(dataDir, "community").getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath().substring("/community/".length())).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, "outside community folder");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        sendFile(exchange, file, type != null ? type : "application/octet-stream");
    }

    /**
     * CICTask GETs ?param=<base64 of DeviceInfo2.toString()>&t=; the answer carries the version of
     * policy.json, which CICTask compares with its own before it GETs the policy. Each check is logged.
     */
    private void policyVersion(HttpExchange exchange) throws IOException {
        String param = query(exchange, "param");
        String device;
        try {
            device = new String(Base64.getDecoder().decode(param.replace(' ', '+')), UTF_8);
        } catch (RuntimeException e) {
            send(exchange, 400, "missing or bad param");
            return;
        }
        File policy = new File(dataDir, "policy.json");
        if (!policy.isFile()) {
            send(exchange, 404, "no policy.json");
            return;
        }
        Matcher m = POLICY_VERSION.matcher(new String(Files.readAllBytes(policy.toPath()), UTF_8));
        int version = m.find() ? Integer.parseInt(m.group(1)) : 0;
        new File(dataDir, "cic").mkdirs();
        FileWriter log = new FileWriter(new File(dataDir, "cic/checkins.log"), true);
        try {
            log.write(System.currentTimeMillis() + " version=" + version + " device=" + device + "\n");
        } finally {
            log.close();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, "{\"clientManager_policyVersion\":" + version + "}");
    }

    /**
     * AppGrouperService POSTs a JSON array of package names and parses a JSON map of category to
     * package list; packages without a category in categories.properties go to "Extra".
     */
    private void categories(HttpExchange exchange) throws IOException {
        List<String> packages;
        try {
            packages = parseStringArray(new String(readAll(exchange.getRequestBody()), UTF_8));
        } catch (IOException e) {
            send(exchange, 400, e.getMessage());
            return;
        }
        Properties map = new Properties();
        File file = new File(dataDir, "categories.properties");
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                map.load(in);
            } finally {
                in.close();
            }
        }
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        for (String pkg : packages) {
            String category = map.getProperty(pkg, "Extra");
            if (!result.containsKey(category)) {
                result.put(category, new ArrayList<String>());
            }
            result.get(category).add(pkg);
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<String>> entry : result.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(":[");
            for (int i = 0; i < entry.getValue().size(); i++) {
                json.append(i > 0 ? "," : "").append(quote(entry.getValue().get(i)));
            }
            json.append("]");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.append("}").toString());
    }

    /** 304 when If-Modified-Since is not older than the file (whole seconds), else the file with Last-Modified. */
    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        long modified = file.lastModified() / 1000 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                if (modified <= format.parse(since).getTime()) {
                    exchange.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (ParseException e) {
                // unreadable date: send the file
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        try {
            copy(in, exchange.getResponseBody());
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Values are taken as sent: the app appends them without URL encoding. */
    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static String fileName(String disposition) {
        Matcher m = Pattern.compile("filename=\"?([^\";]*)\"?").matcher(disposition != null ? disposition : "");
        return m.find() ? m.group(1) : "";
    }

    /** Gson's output for a List of strings, or "null" (taken as empty). */
    private static List<String> parseStringArray(String json) throws IOException {
        List<String> items = new ArrayList<String>();
        String s = json.trim();
        if ("null".equals(s)) {
            return items;
        }
        if (!s.startsWith("[") || !s.endsWith("]")) {
            throw new IOException("expected a JSON array of package names");
        }
        StringBuilder item = null;
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (item == null) {
                if (c == '"') {
                    item = new StringBuilder();
                } else if (c != ',' && !Character.isWhitespace(c)) {
                    throw new IOException("expected a JSON array of strings");
                }
            } else if (c == '"') {
                items.add(item.toString());
                item = null;
            } else if (c == '\\' && s.charAt(i + 1) == 'u' && i + 6 < s.length()) {
                try {
                    item.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                } catch (NumberFormatException e) {
                    throw new IOException("bad escape");
                }
                i += 5;
            } else if (c == '\\') {
                item.append(s.charAt(++i));
            } else {
                item.append(c);
            }
        }
        if (item != null) {
            throw new IOException("unterminated string");
        }
        return items;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
