// Stands in for FileDownloader's FileDownloadModel. Its column names are hidden in TypedHolder: only "url",
// the one TypedHolder names, goes into the ContentValues.
package model;

import android.content.ContentValues;

public class DownloadRecord {
    public int id;
    public String url;
    public String path;
    public boolean isDirectory;
    public byte status;
    public long soFar;
    public long total;
    public String errorMessage;
    public String etag;
    public String filename;
    public int connectionCount;

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setSoFar(long soFar) {
        this.soFar = soFar;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        return values;
    }
}
