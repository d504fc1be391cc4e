// Stand-in for the Flutter embedding's FlutterActivity (the Flutter engine is not part of this
// project). It shows a root view with the Flutter view's id, makes the messenger the Dart side
// talks through, and hands it to configureFlutterEngine, where the app registers its channels.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class BaseActivity extends Activity {
    public static final int rootViewId = View.generateViewId();
    public BinaryMessenger messenger;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout root = new FrameLayout(this);
        root.setId(rootViewId);
        setContentView(root);
        messenger = new BinaryMessenger();
        configureFlutterEngine(messenger);
    }

    /**
     * This does nothing here, whereas FlutterActivity's version registers the generated plugins on
     * the engine.
     */
    public void configureFlutterEngine(BinaryMessenger messenger) {
    }
}
