// Stands in for AndroidX WindowInsetsCompat's builder before API 29.
package viewcompat;

public class InsetsBuilderBase {
}
