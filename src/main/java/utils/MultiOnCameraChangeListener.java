package utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The map takes one camera listener: this one passes each change to every registered listener,
 * in the order they registered.
 */
public class MultiOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

    List<GoogleMap.OnCameraChangeListener> listeners = new ArrayList<GoogleMap.OnCameraChangeListener>();

    public void registerListener(GoogleMap.OnCameraChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        for (GoogleMap.OnCameraChangeListener listener : listeners) {
            listener.onCameraChange(cameraPosition);
        }
    }
}
