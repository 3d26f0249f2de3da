/*
 * Stand-in for the content engine's binary servlet: streams the stored binary file that the
 * request attribute "com.drasatia.context.binary.uri" names, with the mime type the binary field
 * processor found ("com.drasatia.context.binary.mimetype").
 */
package neo.xredsys.stub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.drasatia.storage.Storage;

public class BinaryServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private final Storage mStorage = new Storage();

    @Override
    protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
        URI href = (URI) pRequest.getAttribute("com.drasatia.context.binary.uri");
        if (href == null) {
            pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File file;
        try {
            file = mStorage.getFile(href);
        } catch (FileNotFoundException e) {
            pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String mimeType = (String) pRequest.getAttribute("com.drasatia.context.binary.mimetype");
        pResponse.setContentType(mimeType != null ? mimeType : Files.probeContentType(file.toPath()));
        pResponse.setContentLength((int) file.length());
        pResponse.setDateHeader("Last-Modified", file.lastModified());
        Files.copy(file.toPath(), pResponse.getOutputStream());
    }
}
