package br.com.ralronex.tributos.support;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The S3 server of the file storage (ralronex.arquivos.*) in the tests: S3Mock, a real S3 server that the build
 * fetches from Maven Central (pom, target/servers/s3mock.jar), run as its own process on a free port.
 */
public final class S3Server {

    private final Process process;
    private final int port;

    private S3Server(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts it (without waiting for it to answer: {@link #awaitPort()}). */
    public static S3Server start() {
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
            ProcessBuilder builder = new ProcessBuilder(java.toString(), "-Xmx256m", "-jar", "target/servers/s3mock.jar",
                    "--server.address=127.0.0.1", "--server.port=0", "--com.adobe.testing.s3mock.httpPort=" + port)
                    .redirectErrorStream(true).redirectOutput(new File("target/s3mock.log"));
            // the options of the test JVM (a memory cap that Maven may set for the JVMs it forks) are not S3Mock's
            builder.environment().remove("JAVA_TOOL_OPTIONS");
            Process process = builder.start();
            S3Server server = new S3Server(process, port);
            // the Único stand-in's file storage stores there too
            System.setProperty("ralronex.arquivos.port", String.valueOf(port));
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Its port, once it answers there. */
    public int awaitPort() {
        for (int i = 0; i < 240 && process.isAlive(); i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                sleep();
            }
        }
        throw new IllegalStateException("S3Mock did not start on port " + port + " (target/s3mock.log)");
    }

    /** An S3 GET of this path (bucket, bucket?list-type=2, bucket/key): status and body. */
    public HttpResponse<byte[]> get(String path) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + awaitPort() + "/"
                + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static void sleep() {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
