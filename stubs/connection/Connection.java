// Stands in for FileDownloader's FileDownloadConnection (with its connection creator's openConnection).
package connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.Map;

public interface Connection {
    void addRequestProperty(String key, String value);

    // sets the request method; false when the connection is not HTTP
    boolean setRequestMethod() throws ProtocolException;

    void connect() throws IOException;

    Connection openConnection(String url) throws IOException;

    String getHeaderField(String name);

    Map getHeaderFields();

    Map getRequestProperties();

    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;

    void closeStream();
}
