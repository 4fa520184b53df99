// Stands in for FileDownloader's FileDownloadDatabase: the download records and their connections.
package download;

import java.util.ArrayList;

import model.ConnectionRecord;
import model.DownloadRecord;

public interface DownloadDatabase {
    void onTaskStart(int id);

    DownloadRecord getInfoById(int id);

    ArrayList findConnections(int id);

    void deleteConnections(int id);

    void insertConnection(ConnectionRecord record);

    void updateLongByPair(int id, int index, long value);

    void updateConnectionCount(int id, int count);

    void updateRecord(DownloadRecord record);

    boolean remove(int id);

    void removeEntry(int id);

    void clear();

    void updateConnected(int id, long total, String etag, String filename);

    void updateProgress(int id, long soFar);

    void updateTransfer(int id, String etag, long soFar, long total, int connectionCount);

    void updatePaused(int id, long soFar);

    void updateError(int id, long soFar, Exception error);

    void insertErrorStat(int id, Exception error);
}
