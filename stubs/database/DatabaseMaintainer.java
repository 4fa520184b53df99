// Stands in for FileDownloader's FileDownloadDatabase.Maintainer.
package database;

/**
 * Declares none of the methods of FileDownloader's Maintainer.
 */
public interface DatabaseMaintainer {
}
