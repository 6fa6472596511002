/*
 * Pairs a folder name with a file name as two final strings, set once in the constructor and
 * returned unchanged by their getters.
 */
package storage;

/**
 * A file the build keeps, named by its folder and its file name.
 */
public class StorageFile {
    final String directory;
    final String name;

    public StorageFile(String directory, String name) {
        this.directory = directory;
        this.name = name;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }
}
