/*
 * Stand-in for the content engine's binary storage: binaries are files in the content store's
 * binary folder, named by the path of their href; the headers of an image are its width, height
 * and original mime type.
 */
package com.drasatia.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import neo.xredsys.stub.Store;

public class Storage {

    /** The stored file of a binary href; FileNotFoundException when there is none. */
    public File getFile(URI pHref) throws FileNotFoundException {
        File file = new File(Store.get().binaryDir(), pHref.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException("No binary " + pHref + " (" + file + ")");
        }
        return file;
    }

    /** The headers of a stored binary: "width", "height" and "original-mime-type" for an image. */
    public List<Header> getHeaders(URI pHref) throws IOException {
        List<Header> headers = new ArrayList<Header>();
        try (ImageInputStream input = ImageIO.createImageInputStream(getFile(pHref))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(input);
                    headers.add(new Header("width", reader.getWidth(0)));
                    headers.add(new Header("height", reader.getHeight(0)));
                    headers.add(new Header("original-mime-type", reader.getOriginatingProvider().getMIMETypes()[0]));
                } finally {
                    reader.dispose();
                }
            }
        }
        return headers;
    }

    /** A named header with its values (the last one counts). */
    public static class Header {
        private final String mKey;
        private final List<Object> mValue;

        public Header(String pKey, Object pValue) {
            mKey = pKey;
            mValue = Collections.singletonList(pValue);
        }

        public String getKey() {
            return mKey;
        }

        public Object getValue() {
            return mValue;
        }
    }
}
