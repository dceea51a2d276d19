/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the host-lookup
 * server (AppConstants.apolloUrl over HTTPS, with a self-signed certificate for host-lookup.example
 * made by the JDK's keytool, reached through the JVM's https.proxyHost/https.proxyPort pointing
 * at proxyPort()) and a company's server (the zip version, MobileApp.zip, uploads and plain files).
 * It answers from its own data folder (stubs/data): companies.txt, settings.json, bundle/, files/.
 *
 * Alone: java stubs/java/stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final String LOOKUP_HOST = "host-lookup.example";
    private static final char[] KEY_PASSWORD = "stubpass".toCharArray();
    private static KeyStore lookupKeys;

    private final HttpServer server;
    private final HttpsServer lookupServer;
    private final ServerSocket proxy;
    private final Path data;
    private final Path uploads;

    public StubServer(int port, Path data, Path uploads) throws IOException {
        this.data = data;
        this.uploads = uploads;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        lookupServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(lookupKeys(), KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            lookupServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        lookupServer.createContext("/acctual/actualHostName1.jsp", this::lookup);
        lookupServer.start();
        proxy = new ServerSocket(0, 50, loopback);
        Thread tunnels = new Thread(this::acceptTunnels);
        tunnels.setDaemon(true);
        tunnels.start();
        server.createContext("/resource/mobileservices/getZipVersion", this::zipVersion);
        server.createContext("/MobileApp.zip", exchange -> send(exchange, 200, bundleZip()));
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, Paths.get("stubs/data"), Files.createTempDirectory("stub-uploads"));
        System.out.println("Stub server at " + stub.baseUrl() + ", HTTPS proxy for " + LOOKUP_HOST + " at 127.0.0.1:" + stub.proxyPort());
    }

    /** Ends with "/", as the app expects of a company URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port to give as https.proxyHost/https.proxyPort with 127.0.0.1. */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** The lookup server's certificate, for a client to trust. */
    public X509Certificate certificate() throws IOException {
        try {
            return (X509Certificate) lookupKeys().getCertificate("lookup");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        lookupServer.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // A key pair and self-signed certificate for LOOKUP_HOST, made once with the JDK's keytool.
    private static synchronized KeyStore lookupKeys() throws IOException, GeneralSecurityException {
        if (lookupKeys == null) {
            Path file = Files.createTempDirectory("stub-tls").resolve("lookup.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "lookup", "-keyalg", "EC",
                    "-dname", "CN=" + LOOKUP_HOST, "-ext", "SAN=dns:" + LOOKUP_HOST, "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(KEY_PASSWORD))
                    .inheritIO().start();
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, KEY_PASSWORD);
            }
            lookupKeys = keys;
        }
        return lookupKeys;
    }

    // The HTTPS proxy: each CONNECT, whatever host it names, is answered and joined to the lookup server.
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Socket lookup = new Socket(InetAddress.getLoopbackAddress(), lookupServer.getAddress().getPort());
                InputStream in = client.getInputStream();
                StringBuilder request = new StringBuilder();
                for (int c; request.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
                    request.append((char) c);
                }
                // A real HTTPS proxy reads the CONNECT line, opens a tunnel to the host and port
                // it names, and answers with an error status when that fails; this stub never
                // parses the request. Once the lookup server accepts its socket, the stub answers
                // 200 to whatever request arrived, even one that is not CONNECT, and joins it to
                // that socket.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                pipe(in, lookup.getOutputStream(), lookup);
                pipe(lookup.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // the proxy was closed by stop(), or one connection failed
            }
        }
    }

    // Copies from one end to the other in the background, then closes the other's socket.
    private static void pipe(InputStream from, OutputStream to, Socket closing) {
        Thread copy = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the other end closed
            }
            try {
                closing.close();
            } catch (IOException e) {
                // already closed
            }
        });
        copy.setDaemon(true);
        copy.start();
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

    // Plain files from files/.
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
