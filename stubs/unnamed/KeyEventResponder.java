// Stand-in for the Flutter embedding's key event responder callback.
package unnamed;

public interface KeyEventResponder {
    void onHandled(boolean handled);
}
