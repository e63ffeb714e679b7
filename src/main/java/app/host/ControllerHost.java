package app.host;

import androidx.lifecycle.v_2;

public interface ControllerHost extends v_2 {

    Controller getController();
}
