// Stands in for AndroidX WindowInsetsCompat's API 30 builder.
package viewcompat;

public class InsetsBuilderApi30 extends InsetsBuilderApi29 {
}
