// Stands in for AndroidX FontResourcesParserCompat.FontFamilyFilesResourceEntry: the fonts of a font family resource.
package fontres;

public class FontFamilyEntry {
    public final FontFileEntry[] entries;

    public FontFamilyEntry(FontFileEntry[] entries) {
        this.entries = entries;
    }
}
