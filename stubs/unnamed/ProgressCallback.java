// Stand-in for the Flutter embedding's MethodChannel.Result.
package unnamed;

public interface ProgressCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
