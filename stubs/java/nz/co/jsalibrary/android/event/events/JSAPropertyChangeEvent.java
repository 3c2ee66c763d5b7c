// Stand-in for the unpublished jsalibrary: an event naming the property that changed.
package nz.co.jsalibrary.android.event.events;

public class JSAPropertyChangeEvent {

    private final String mPropertyName;

    public JSAPropertyChangeEvent(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }
}
