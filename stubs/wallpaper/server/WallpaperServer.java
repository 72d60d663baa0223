/*
 * Stand-in for the app's wallpaper and password-recovery server, which can't be had here. A small
 * working replacement on the JDK's com.sun.net.httpserver, bound to the loopback address, speaking
 * the protocol of the app's client util.EmailSender (its class comment):
 *
 *   GET  /wallpapers?page=P&size=N[&type=T]  pages the catalog (page from 1; type 100 image, 103 video;
 *        without type all kinds): {"code":0,"total":M,"items":[{"id":..,"type":..,"url":"files/..",
 *        "thumb":"files/..","author":"..","likes":..,"sound":..}, ...]}
 *   GET  /files/NAME                          a file of the catalog (wallpaper, video or thumbnail)
 *   POST /wallpapers/like    {"id":..,"like":true|false}   like counts kept in memory: {"code":0,"likes":N}
 *   POST /wallpapers/delete  {"id":..}                     delete reports counted per id: {"code":0}
 *   POST /password/email     {"email","password","mode","package"}   appends the mail it would send
 *        (to, subject, body with the secret and its kind) to the outbox file instead: {"code":0}
 *
 * Failures answer an HTTP error status and {"code":STATUS,"msg":".."}: 400 bad request (bad JSON,
 * missing or malformed field, bad e-mail address), 404 unknown id or path, 405 wrong method, 500.
 * The catalog is the folder stubs/wallpaper/server/catalog, described by catalog.txt. Start it from the project root (after mvn -B test-compile):
 *
 *   java -cp target/classes wallpaper.server.WallpaperServer [PORT [CATALOG_DIR [OUTBOX]]]
 *
 * (defaults 8765, the port of the string resource server_url; stubs/wallpaper/server/catalog;
 * target/outbox.txt). Tests start and stop it with start(port, catalogDir, outbox) and stop(), and
 * read its state with likes(id), deleteReports(id) and mails().
 */
package wallpaper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class WallpaperServer {

    public static final int DEFAULT_PORT = 8765;
    /** The catalog folder, relative to the project root. */
    public static final String DEFAULT_CATALOG = "stubs/wallpaper/server/catalog";
    /** The outbox file, relative to the project root. */
    public static final String DEFAULT_OUTBOX = "target/outbox.txt";
    public static final String CATALOG_FILE = "catalog.txt";
    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_VIDEO = 103;
    public static final int MODE_PIN = 1;
    public static final int MODE_PATTERN = 2;

    private static final int MAX_BODY = 64 * 1024;

    /** One wallpaper of the catalog; likes and deleteReports change as requests come. */
    public static final class Item {
        public final long id;
        public final int type;
        public final String file;
        public final String thumb;
        public final String author;
        public final boolean sound;
        private int likes;
        private int deleteReports;

        Item(long id, int type, String file, String thumb, String author, boolean sound, int likes) {
            this.id = id;
            this.type = type;
            this.file = file;
            this.thumb = thumb;
            this.author = author;
            this.sound = sound;
            this.likes = likes;
        }
    }

    /** A failed request: HTTP status, also the answer's code. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final File catalogDir;
    private final File outbox;
    private final List<Item> items;
    private final Map<Long, Item> byId = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private WallpaperServer(int port, File catalogDir, File outbox) throws IOException {
        this.catalogDir = catalogDir;
        this.outbox = outbox;
        this.items = readCatalog(catalogDir);
        for (Item item : items) {
            byId.put(item.id, item);
            files.put(item.file, new File(catalogDir, item.file));
            files.put(item.thumb, new File(catalogDir, item.thumb));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "wallpaper-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                WallpaperServer.this.handle(exchange);
            }
        });
    }

    /**
     * Reads the catalog (catalogDir/catalog.txt) and serves it on the loopback address at port
     * (0: any free port, see port()). Each mail asked for is appended to outbox (its folder is made).
     */
    public static WallpaperServer start(int port, File catalogDir, File outbox) throws IOException {
        WallpaperServer server = new WallpaperServer(port, catalogDir, outbox);
        server.http.start();
        return server;
    }

    /** Stops serving at once and frees the port. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, ending with "/", as the string resource server_url gives it. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public File catalogDir() {
        return catalogDir;
    }

    public File outbox() {
        return outbox;
    }

    /** The catalog in its order. */
    public List<Item> items() {
        return Collections.unmodifiableList(items);
    }

    /** The like count of the wallpaper now, or -1 when the catalog has no such id. */
    public synchronized int likes(long id) {
        Item item = byId.get(id);
        return item == null ? -1 : item.likes;
    }

    /** How many delete reports the wallpaper got, or -1 when the catalog has no such id. */
    public synchronized int deleteReports(long id) {
        Item item = byId.get(id);
        return item == null ? -1 : item.deleteReports;
    }

    /** The mails written to the outbox by this server, oldest first, each as written. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** Starts the server ([PORT [CATALOG_DIR [OUTBOX]]]) and runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = findProjectRoot();
        File catalogDir = args.length > 1 ? new File(args[1]) : new File(root, DEFAULT_CATALOG);
        File outbox = args.length > 2 ? new File(args[2]) : new File(root, DEFAULT_OUTBOX);
        WallpaperServer server = start(port, catalogDir, outbox);
        System.out.println("Wallpaper server at " + server.baseUrl() + " (" + server.items.size()
                + " wallpapers from " + catalogDir.getPath() + ", outbox " + outbox.getPath() + ")");
        // The server's dispatcher thread keeps the JVM running.
    }

    /**
     * The project root: the working folder when it holds the catalog, else the nearest folder above
     * where this class was loaded from (target/classes) that does; else the working folder.
     */
    private static File findProjectRoot() {
        File cwd = new File(".");
        if (new File(cwd, DEFAULT_CATALOG).isDirectory()) {
            return cwd;
        }
        try {
            CodeSource source = WallpaperServer.class.getProtectionDomain().getCodeSource();
            if (source != null) {
                for (File dir = new File(source.getLocation().toURI()).getAbsoluteFile(); dir != null;
                        dir = dir.getParentFile()) {
                    if (new File(dir, DEFAULT_CATALOG).isDirectory()) {
                        return dir;
                    }
                }
            }
        } catch (Exception e) {
            // no usable class location: stay with the working folder
        }
        return cwd;
    }

    private static List<Item> readCatalog(File catalogDir) throws IOException {
        File file = new File(catalogDir, CATALOG_FILE);
        List<Item> items = new ArrayList<>();
        Map<Long, Item> seen = new HashMap<>();
        int lineNumber = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            String where = file.getPath() + ":" + lineNumber;
            if (f.length != 6 && f.length != 7) {
                throw new IOException(where + ": 6 or 7 columns expected");
            }
            Item item;
            try {
                item = new Item(Long.parseLong(f[0]), Integer.parseInt(f[1]), f[2], f[3], f[4],
                        Boolean.parseBoolean(f[5]), f.length == 7 ? Integer.parseInt(f[6]) : 0);
            } catch (NumberFormatException e) {
                throw new IOException(where + ": bad number", e);
            }
            if (seen.put(item.id, item) != null) {
                throw new IOException(where + ": id " + item.id + " twice");
            }
            for (String name : new String[]{item.file, item.thumb}) {
                if (!new File(catalogDir, name).isFile()) {
                    throw new IOException(where + ": no file " + name + " in " + catalogDir.getPath());
                }
            }
            items.add(item);
        }
        return items;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/")) {
                requireMethod(method, "GET");
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            String answer;
            if (path.equals("/wallpapers")) {
                requireMethod(method, "GET");
                answer = list(parseQuery(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/wallpapers/like")) {
                requireMethod(method, "POST");
                answer = like(readBody(exchange));
            } else if (path.equals("/wallpapers/delete")) {
                requireMethod(method, "POST");
                answer = delete(readBody(exchange));
            } else if (path.equals("/password/email")) {
                requireMethod(method, "POST");
                answer = passwordEmail(readBody(exchange));
            } else {
                throw new Failure(404, "no such path: " + path);
            }
            sendJson(exchange, 200, answer);
        } catch (Failure f) {
            sendJson(exchange, f.status, "{\"code\":" + f.status + ",\"msg\":" + Json.quote(f.getMessage()) + "}");
        } catch (Exception e) {
            sendJson(exchange, 500, "{\"code\":500,\"msg\":" + Json.quote(String.valueOf(e)) + "}");
        } finally {
            exchange.close();
        }
    }

    private String list(Map<String, String> query) throws Failure {
        int page = intParam(query, "page");
        int size = intParam(query, "size");
        Integer type = query.containsKey("type") ? intParam(query, "type") : null;
        if (page < 1 || size < 1) {
            throw new Failure(400, "page and size must be 1 or more");
        }
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            List<Item> kind = new ArrayList<>();
            for (Item item : items) {
                if (type == null || item.type == type) {
                    kind.add(item);
                }
            }
            long from = (long) (page - 1) * size;
            out.append("{\"code\":0,\"total\":").append(kind.size()).append(",\"items\":[");
            for (long i = from; i < kind.size() && i < from + size; i++) {
                Item item = kind.get((int) i);
                out.append(i > from ? "," : "")
                        .append("{\"id\":").append(item.id)
                        .append(",\"type\":").append(item.type)
                        .append(",\"url\":").append(Json.quote("files/" + item.file))
                        .append(",\"thumb\":").append(Json.quote("files/" + item.thumb))
                        .append(",\"author\":").append(Json.quote(item.author))
                        .append(",\"likes\":").append(item.likes)
                        .append(",\"sound\":").append(item.sound)
                        .append('}');
            }
        }
        return out.append("]}").toString();
    }

    private String like(Map<String, Object> body) throws Failure {
        long id = idField(body);
        Object like = body.get("like");
        if (!(like instanceof Boolean)) {
            throw new Failure(400, "like must be true or false");
        }
        synchronized (this) {
            Item item = item(id);
            if ((Boolean) like) {
                item.likes++;
            } else if (item.likes > 0) {
                item.likes--;
            }
            return "{\"code\":0,\"likes\":" + item.likes + "}";
        }
    }

    private String delete(Map<String, Object> body) throws Failure {
        long id = idField(body);
        synchronized (this) {
            item(id).deleteReports++;
        }
        return "{\"code\":0}";
    }

    private String passwordEmail(Map<String, Object> body) throws Failure, IOException {
        String email = stringField(body, "email");
        String password = stringField(body, "password");
        Object mode = body.get("mode");
        Object appPackage = body.get("package");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+")) {
            throw new Failure(400, "email missing or malformed");
        }
        if (password == null || password.isEmpty()) {
            throw new Failure(400, "password missing");
        }
        if (!(mode instanceof Long) || ((Long) mode != MODE_PIN && (Long) mode != MODE_PATTERN)) {
            throw new Failure(400, "mode must be 1 (PIN) or 2 (pattern)");
        }
        if (appPackage != null && !(appPackage instanceof String)) {
            throw new Failure(400, "package must be a string");
        }
        boolean pin = (Long) mode == MODE_PIN;
        String app = appPackage == null ? "" : (String) appPackage;
        String mail = "To: " + email + "\n"
                + "Subject: Your App Lock " + (pin ? "PIN" : "pattern") + "\n"
                + "\n"
                + "Hello,\n"
                + "\n"
                + "you asked App Lock" + (app.isEmpty() ? "" : " (" + app + ")") + " to send you its unlock "
                + (pin ? "PIN" : "pattern") + ".\n"
                + (pin ? "Your PIN: " : "Your pattern (the dots in the order drawn): ") + password + "\n"
                + "\n"
                + "Mode: " + mode + " (" + (pin ? "PIN" : "pattern") + ")\n"
                + "----\n";
        synchronized (this) {
            File dir = outbox.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't make " + dir);
            }
            Writer writer = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8);
            try {
                writer.write(mail);
            } finally {
                writer.close();
            }
            mails.add(mail);
        }
        return "{\"code\":0}";
    }

    private Item item(long id) throws Failure {
        Item item = byId.get(id);
        if (item == null) {
            throw new Failure(404, "unknown id " + id);
        }
        return item;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException, Failure {
        File file = files.get(name);
        if (file == null || !file.isFile()) {
            throw new Failure(404, "no such file: " + name);
        }
        String contentType = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void requireMethod(String method, String wanted) throws Failure {
        if (!wanted.equals(method)) {
            throw new Failure(405, method + " not allowed here, use " + wanted);
        }
    }

    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException, Failure {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
            if (bytes.size() > MAX_BODY) {
                throw new Failure(400, "body too large");
            }
        }
        try {
            return Json.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "bad JSON: " + e.getMessage());
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws Failure {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new Failure(400, "bad query");
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String name) throws Failure {
        String value = query.get(name);
        if (value == null) {
            throw new Failure(400, name + " missing");
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " must be a whole number");
        }
    }

    private static long idField(Map<String, Object> body) throws Failure {
        Object id = body.get("id");
        if (!(id instanceof Long)) {
            throw new Failure(400, "id must be a whole number");
        }
        return (Long) id;
    }

    private static String stringField(Map<String, Object> body, String name) throws Failure {
        Object value = body.get(name);
        if (value != null && !(value instanceof String)) {
            throw new Failure(400, name + " must be a string");
        }
        return (String) value;
    }
}
