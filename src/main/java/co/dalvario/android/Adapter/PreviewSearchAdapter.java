package co.dalvario.android.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import co.dalvario.android.R;

import java.util.List;

/**
 * PreviewSearchAdapter - the picture names of the search preview, each in the given row layout's
 * text1. ArrayAdapter's own filter narrows them as the user types.
 */
public class PreviewSearchAdapter extends ArrayAdapter<String> {

    public PreviewSearchAdapter(Context context, int resource, List<String> names) {
        super(context, resource, R.id.text1, names);
    }
}
