/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the host-lookup
 * server (AppConstants.apolloUrl, reached through the JVM's http.proxyHost/http.proxyPort
 * pointing here) and a company's server (the zip version, MobileApp.zip, uploads and plain files).
 * It answers from its own data folder (stubs/data): companies.txt, settings.json, bundle/, files/.
 *
 * Alone: java stubs/java/stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    private final HttpServer server;
    private final Path data;
    private final Path uploads;

    public StubServer(int port, Path data, Path uploads) throws IOException {
        this.data = data;
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/acctual/actualHostName1.jsp", this::lookup);
        server.createContext("/resource/mobileservices/getZipVersion", this::zipVersion);
        server.createContext("/MobileApp.zip", exchange -> send(exchange, 200, bundleZip()));
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, Paths.get("stubs/data"), Files.createTempDirectory("stub-uploads"));
        System.out.println("Stub server at " + stub.baseUrl() + " (use it as http.proxyHost/http.proxyPort too)");
    }

    /** Ends with "/", as the app expects of a company URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // "$<base url>$" for a company code listed in companies.txt, "$null$" for any other.
    private void lookup(HttpExchange exchange) throws IOException {
        String code = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("hostName=")) {
                code = URLDecoder.decode(pair.substring("hostName=".length()), StandardCharsets.UTF_8).trim().toLowerCase();
            }
        }
        List<String> companies = Files.readAllLines(data.resolve("companies.txt")).stream()
                .map(String::trim).collect(Collectors.toList());
        String answer = companies.contains(code) ? "$" + baseUrl() + "$" : "$null$";
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    // settings.json with zip_version added: a digest of the bundle's files, so it changes with them.
    private void zipVersion(HttpExchange exchange) throws IOException {
        String settings = Files.readString(data.resolve("settings.json")).trim();
        String json = settings.substring(0, settings.lastIndexOf('}')).trim()
                + ",\n  \"zip_version\": \"" + bundleDigest() + "\"\n}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    // Stores the file part of a multipart/form-data request under uploads/, by its file name.
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (at < 0) {
            send(exchange, 400, new byte[0]);
            return;
        }
        String delimiter = "\r\n--" + contentType.substring(at + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String fileNameField = "filename=\"";
        int name = text.indexOf(fileNameField);
        int start = text.indexOf("\r\n\r\n", name);
        int end = start < 0 ? -1 : text.indexOf(delimiter, start);
        if (name < 0 || end < 0) {
            send(exchange, 400, new byte[0]);
            return;
        }
        String fileName = Paths.get(text.substring(name + fileNameField.length(), text.indexOf('"', name + fileNameField.length()))).getFileName().toString();
        Files.createDirectories(uploads);
        Files.write(uploads.resolve(fileName), Arrays.copyOfRange(body, start + 4, end));
        send(exchange, 200, "success".getBytes(StandardCharsets.UTF_8));
    }

    // Plain files from files/, by GET or POST (the app's downloads set doOutput).
    private void file(HttpExchange exchange) throws IOException {
        Path file = data.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private List<Path> bundleFiles() throws IOException {
        Path bundle = data.resolve("bundle");
        try (Stream<Path> files = Files.walk(bundle)) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private String bundleDigest() throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (Path file : bundleFiles()) {
                digest.update(data.resolve("bundle").relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The bundle folder zipped, index.html at its root. */
    public byte[] bundleZip() throws IOException {
        Path bundle = data.resolve("bundle");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : bundleFiles()) {
                ZipEntry entry = new ZipEntry(bundle.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
