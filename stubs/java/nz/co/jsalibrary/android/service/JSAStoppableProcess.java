// Stand-in for the unpublished jsalibrary: a process that can be asked whether it was stopped.
package nz.co.jsalibrary.android.service;

public interface JSAStoppableProcess {
    boolean isStopped();
}
