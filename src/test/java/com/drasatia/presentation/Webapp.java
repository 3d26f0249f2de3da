/*
 * Serves src/main/webapp from embedded Jetty with JSP support, for tests that need real HTTP round
 * trips. The static initializer first copies content.json and the binaries into a fresh temporary
 * directory and points the engine.content system property at that copy. The server starts on the
 * first call to port() and is reused by every later request in the same JVM, so all test classes
 * share one server and one content copy. request() sends a single HTTP call and buffers the whole
 * body into a Response.
 */
package com.drasatia.presentation;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs src/main/webapp in embedded Jetty on a free localhost port, over a copy of the test
 * content file (src/test/resources/content.json) and the sample binaries, once per test run.
 */
public final class Webapp
{
    /**
     * The temporary copy of content.json, so a test that changes content never touches the file
     * under src/test/resources.
     */
    public static final File CONTENT;
    /**
     * Stays null until the first successful port() call. Access is guarded by the synchronized
     * port().
     */
    private static Server sServer;
    private static int sPort;

    static
    {
        try
        {
            // A new directory per JVM, so each test run starts from unmodified content.
            Path dir = Files.createTempDirectory ("engine");
            Files.copy (Paths.get ("src/test/resources/content.json"), dir.resolve ("content.json"));
            // This path and the ones above are relative, so they resolve against the working
            // directory and the tests must run from the project root.
            Path binaries = Paths.get ("stubs/src/main/resources/engine/binaries");
            Files.createDirectories (dir.resolve ("binaries"));
            // Files.list keeps a directory handle open until the stream is closed, which the try
            // block does.
            try (Stream<Path> files = Files.list (binaries))
            {
                // The method reference is cast to Iterable so that a for-each loop can walk the
                // stream.
                for (Path file : (Iterable<Path>) files::iterator)
                {
                    Files.copy (file, dir.resolve ("binaries").resolve (file.getFileName ()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            CONTENT = dir.resolve ("content.json").toFile ();
            // The class initializer finishes before any static method runs, so this property is
            // already set when port() starts the server.
            System.setProperty ("engine.content", CONTENT.getPath ());
            // Lets AWT image code run on machines without a display.
            System.setProperty ("java.awt.headless", "true");
        }
        catch (IOException e)
        {
            // A static initializer cannot throw a checked exception. Once this error is thrown,
            // any later use of the class fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError (e);
        }
    }

    private Webapp ()
    {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot start two
     * servers.
     */
    public static synchronized int port () throws Exception
    {
        if (sServer == null)
        {
            Server server = new Server ();
            // No port is set, so the connector binds an ephemeral port, which is read back once
            // the server has started.
            ServerConnector connector = new ServerConnector (server);
            connector.setHost ("localhost");
            server.addConnector (connector);
            WebAppContext context = new WebAppContext ("src/main/webapp", "/");
            // Classes are loaded from the test classpath before the webapp's own libraries.
            context.setParentLoaderPriority (true);
            // Only container jars whose names match struts*.jar are scanned for TLDs and
            // initializers.
            context.setAttribute ("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts[^/]*\\.jar$");
            // Registers the Jasper initializer so that JSPs compile and run inside the context.
            context.setAttribute ("org.eclipse.jetty.containerInitializers",
                Collections.singletonList (new ContainerInitializer (new JettyJasperInitializer (), null)));
            // Jasper looks up an InstanceManager under this attribute name to create servlet and
            // tag instances.
            context.setAttribute (InstanceManager.class.getName (), new SimpleInstanceManager ());
            // The starter runs the registered container initializers when the context starts.
            context.addBean (new ServletContainerInitializersStarter (context), true);
            server.setHandler (context);
            server.start ();
            // The real port is only known after start(); before that the connector reports no
            // bound port.
            sPort = connector.getLocalPort ();
            // Assigned only after start() succeeds, so a failed start leaves sServer null and the
            // next call tries again.
            sServer = server;
        }
        return sPort;
    }

    /** Asserts that pText contains each of pParts. */
    public static void assertContains (String pText, String... pParts)
    {
        // On failure, the message names the missing part and includes the whole text.
        for (String part : pParts)
        {
            assertTrue (part + " missing in " + pText, pText.contains (part));
        }
    }

    /** A GET that follows no redirect. */
    public static Response get (String pPath) throws Exception
    {
        return request ("GET", pPath, null, Collections.<String, String>emptyMap ());
    }

    /**
     * Sends pHeaders, and pBody when it is not null, to the shared server, and returns status,
     * connection and body bytes. Redirects are not followed.
     */
    public static Response request (String pMethod, String pPath, String pBody, Map<String, String> pHeaders) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL ("http://localhost:" + port () + pPath).openConnection ();
        // Without this, a 3xx response would be followed, and the test would never see the status
        // or the Location header.
        connection.setInstanceFollowRedirects (false);
        connection.setRequestMethod (pMethod);
        for (Map.Entry<String, String> header : pHeaders.entrySet ())
        {
            connection.setRequestProperty (header.getKey (), header.getValue ());
        }
        if (pBody != null)
        {
            connection.setDoOutput (true);
            // This is set after the caller's headers, so it replaces any Content-Type the caller
            // passed.
            connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream ().write (pBody.getBytes ("UTF-8"));
        }
        // Calling getResponseCode sends the request and reads the status line.
        int status = connection.getResponseCode ();
        // For a status of 400 or above, getInputStream throws, so the error stream is read
        // instead. It can be null when the response has no body, which leaves the body empty.
        InputStream in = status < 400 ? connection.getInputStream () : connection.getErrorStream ();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
        if (in != null)
        {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read (buffer)) > 0;)
            {
                bytes.write (buffer, 0, n);
            }
            in.close ();
        }
        // The connection is kept so that headers can still be read through Response.header.
        return new Response (status, connection, bytes.toByteArray ());
    }

    /**
     * An immutable snapshot of one response: the status, the live connection for headers, and the
     * raw body.
     */
    public static final class Response
    {
        public final int status;
        public final HttpURLConnection connection;
        public final byte[] bytes;

        Response (int pStatus, HttpURLConnection pConnection, byte[] pBytes)
        {
            status = pStatus;
            connection = pConnection;
            bytes = pBytes;
        }

        public String body () throws IOException
        {
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String (bytes, "UTF-8");
        }

        public String header (String pName)
        {
            // Returns null when the response has no header of that name.
            return connection.getHeaderField (pName);
        }
    }
}
