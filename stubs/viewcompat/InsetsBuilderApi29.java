// Stands in for AndroidX WindowInsetsCompat's API 29 builder.
package viewcompat;

public class InsetsBuilderApi29 extends InsetsBuilderBase {
}
