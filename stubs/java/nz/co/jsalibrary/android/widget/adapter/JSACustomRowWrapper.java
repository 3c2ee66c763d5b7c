// Stand-in for the unpublished jsalibrary: holds the views of one list row.
package nz.co.jsalibrary.android.widget.adapter;

import android.view.View;

public class JSACustomRowWrapper {

    public JSACustomRowWrapper(View row) {
    }
}
