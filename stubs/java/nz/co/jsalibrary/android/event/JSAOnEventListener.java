// Stand-in for the unpublished jsalibrary: an event listener.
package nz.co.jsalibrary.android.event;

public interface JSAOnEventListener<E> {
    void onEvent(E event);
}
