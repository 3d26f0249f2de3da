/*
 * Stand-in for the content engine's persistent store: it is not the engine, only a plain
 * in-memory store read from one JSON content file (system property "engine.content", default
 * the sample file engine/content.json on the classpath). When the file changes on disk the
 * store re-reads it and tells its listeners the old and the new tree.
 */
package neo.xredsys.stub;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class Store {
    public static final ObjectMapper JSON = new ObjectMapper();
    private static Store sInstance;

    private final File mFile;
    private volatile ObjectNode mRoot;
    private long mLastModified;
    private final List<BiConsumer<JsonNode, JsonNode>> mListeners = new CopyOnWriteArrayList<>();

    private Store(File pFile) {
        mFile = pFile;
        mRoot = read();
        Thread watcher = new Thread(this::watch, "engine-content-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    public static synchronized Store get() {
        if (sInstance == null) {
            sInstance = new Store(locate());
        }
        return sInstance;
    }

    private static File locate() {
        String name = System.getProperty("engine.content");
        if (name != null && !name.isEmpty()) {
            return new File(name).getAbsoluteFile();
        }
        URL url = Store.class.getClassLoader().getResource("engine/content.json");
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | NullPointerException e) {
            throw new IllegalStateException("No engine content file", e);
        }
    }

    /** The current content tree; replaced as a whole when the file is re-read. */
    public ObjectNode root() {
        return mRoot;
    }

    /** The folder beside the content file that holds the stored binaries. */
    public File binaryDir() {
        return new File(mFile.getParentFile(), "binaries");
    }

    /** Runs a change on the tree in memory, then tells the listeners. */
    public synchronized void update(Consumer<ObjectNode> pChange) {
        ObjectNode old = mRoot.deepCopy();
        pChange.accept(mRoot);
        fire(old, mRoot);
    }

    /** A listener gets (old tree, new tree) after each reload or update. */
    public void addListener(BiConsumer<JsonNode, JsonNode> pListener) {
        mListeners.add(pListener);
    }

    private void fire(JsonNode pOld, JsonNode pNew) {
        for (BiConsumer<JsonNode, JsonNode> listener : mListeners) {
            listener.accept(pOld, pNew);
        }
    }

    private synchronized ObjectNode read() {
        try {
            long modified = mFile.lastModified();
            ObjectNode root = (ObjectNode) JSON.readTree(mFile);
            mLastModified = modified;
            return root;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read engine content " + mFile, e);
        }
    }

    private void watch() {
        while (true) {
            try {
                Thread.sleep(500);
                if (mFile.lastModified() != mLastModified) {
                    synchronized (this) {
                        ObjectNode old = mRoot;
                        mRoot = read();
                        fire(old, mRoot);
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // a half-written file: try again on the next round
            }
        }
    }
}
