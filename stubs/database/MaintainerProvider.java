// Stands in for FileDownloader's database maker: hands out the database maintainer.
package database;

public interface MaintainerProvider {
    DatabaseMaintainer createMaintainer();
}
