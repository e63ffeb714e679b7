/*
 * Lifecycle owner that also supplies a SavedStateRegistry through getController.
 */
package app.host;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface ControllerHost extends LifecycleOwner {

    SavedStateRegistry getController();
}
