// Stands in for zxing's Result as the app reads it: the decoded text of com.google.zxing.Result.
package reader;

public final class Result {
    public final String text;

    public Result(String text) {
        this.text = text;
    }
}
