/*
 * Feeds a ListView with one row per category object. It reuses recycled rows and labels each row
 * with the category's value in the column named by the sourceLanguage string resource. The list is
 * held by reference, so its size and order are what the list shows.
 */
package co.dalvario.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.dalvario.android.R;

import com.parse.ParseObject;

import java.util.List;

/**
 * CategoryAdapter - one row a category, showing its name in the source language.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<ParseObject> categories;
    /**
     * The column name is read once in the constructor, so every row of this adapter uses the same
     * language column.
     */
    private String language;

    public CategoryAdapter(Context context, List<ParseObject> categories) {
        this.context = context;
        this.categories = categories;
        language = context.getResources().getString(R.string.sourceLanguage);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows whatever object sits at that position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.categoryName)).setText(categories.get(position).getString(language));
        return convertView;
    }
}
