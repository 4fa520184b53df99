// Stands in for FileDownloader's SqliteDatabaseImpl.Maintainer: keeps the database and the record maps it maintains.
package database;

import download.DownloadDatabase;

public class SqliteMaintainer implements DatabaseMaintainer {
    public final DownloadDatabase database;
    public final Object records;
    public final Object connections;

    public SqliteMaintainer(DownloadDatabase database, Object records, Object connections) {
        this.database = database;
        this.records = records;
        this.connections = connections;
    }
}
