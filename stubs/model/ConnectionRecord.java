// Stands in for FileDownloader's ConnectionModel. Its column names are hidden in TypedHolder, so its ContentValues
// stay empty.
package model;

import android.content.ContentValues;

public class ConnectionRecord {
    public int id;
    public int index;
    public long startOffset;
    public long currentOffset;
    public long endOffset;

    public ContentValues toContentValues() {
        return new ContentValues();
    }
}
