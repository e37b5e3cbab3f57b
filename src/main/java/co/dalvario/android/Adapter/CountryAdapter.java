/*
 * Shows each Country of the given list as a row with its flag drawable and display name, reusing
 * recycled rows. ArrayAdapter keeps the list and answers count and item lookups.
 */
package co.dalvario.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dalvario.android.Class.Country;
import co.dalvario.android.R;

import java.util.ArrayList;

/**
 * CountryAdapter - one row a target language, showing its flag and its name.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context, ArrayList<Country> countries) {
        super(context, R.layout.country_item, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated only when no row is recycled. Both views are rebound on every
            // call, so a reused row never keeps another country's flag or name.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.country_item, parent, false);
        }
        Country country = getItem(position);
        ((ImageView) convertView.findViewById(R.id.flag)).setImageResource(country.getFlagId());
        ((TextView) convertView.findViewById(R.id.countryName)).setText(country.getName());
        return convertView;
    }
}
