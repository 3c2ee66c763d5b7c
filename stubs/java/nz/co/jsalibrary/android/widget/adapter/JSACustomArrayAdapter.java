// Stand-in for the unpublished jsalibrary: an ArrayAdapter that keeps a row wrapper in each row's tag.
package nz.co.jsalibrary.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class JSACustomArrayAdapter<T, W extends JSACustomRowWrapper> extends ArrayAdapter<T> {

    private final Class<W> mWrapperClass;
    private final int mRowLayoutId;

    /** wrapperClass needs a public constructor taking the row View. */
    public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int rowLayoutId, List<T> data) {
        super(context, rowLayoutId, data);
        mWrapperClass = wrapperClass;
        mRowLayoutId = rowLayoutId;
    }

    protected abstract void updateRow(W wrapper, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mRowLayoutId, parent, false);
            try {
                convertView.setTag(mWrapperClass.getConstructor(View.class).newInstance(convertView));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        updateRow(mWrapperClass.cast(convertView.getTag()), getItem(position));
        return convertView;
    }
}
