/*
 * Reads and sets the content sensitivity of one view, which is looked up by id in an activity, and
 * does so only on API 35 and later. Constructing a controller registers it on the given messenger
 * by setting the messenger's controller field, so the messenger can reach it afterwards.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class ContentSensitivityController {

	public Activity activity;
	public final int viewId;
	public final BinaryMessenger owner;

	public ContentSensitivityController(int id, HostActivity activity, BinaryMessenger owner) {
		this.activity = activity;
		this.viewId = id;
		this.owner = owner;
		owner.controller = this;
	}

	/**
	 * Below API 35 this returns the fixed value 2 without looking up the view. On newer devices a
	 * missing view is reported through Assertions.notFound.
	 */
	public final int getContentSensitivity() {
		if(Build.VERSION.SDK_INT >= 35) {
			Activity activity = this.activity;
			int viewId = this.viewId;
			View targetView = activity.findViewById(viewId);
			if(targetView != null) {
				return targetView.getContentSensitivity();
			}
			Assertions.notFound("FlutterView with ID ", viewId, "not found");
			return 0;
		} else {
			return 2;
		}
	}

	public final void setContentSensitivity(int contentSensitivity) {
		if(Build.VERSION.SDK_INT >= 35) {
			Activity activity = this.activity;
			int viewId = this.viewId;
			View targetView = activity.findViewById(viewId);
			if(targetView != null) {
				// Skipping an unchanged value avoids a needless invalidate and redraw of the view.
				if(targetView.getContentSensitivity() == contentSensitivity) {
					return;
				} else {
					targetView.setContentSensitivity(contentSensitivity);
					targetView.invalidate();
				}
			} else {
				Assertions.notFound("FlutterView with ID ", viewId, "not found");
			}
		} else {
			Assertions.unsupported("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
		}
	}
}
