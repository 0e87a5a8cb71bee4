/*
 * Turns each Country of a list into a list_row view showing its name, its date and, if one exists,
 * its thumbnail image from the app's files dir. The list reference is kept as given, so later
 * changes to it reach the rows once the adapter is refreshed.
 */
package com.melmetro.mypdfreader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The rows of the Files, Recent and Favorite tabs: name, date and, when PdfActivity stored one,
 * the thumbnail "<pdfId>pic" of the files dir.
 */
public class CustomListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Country> listData;

    public CustomListAdapter(Context context, List<Country> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place and changes when entries are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field below is set again so nothing from the
        // Country it showed before remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        }
        Country country = listData.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(country.getCountryName());
        ((TextView) convertView.findViewById(R.id.date)).setText(country.getDate());
        // The thumbnail name is the pdfId followed by "pic", e.g. pdfId 100 reads "100pic".
        File thumbnail = new File(context.getFilesDir(), country.getPdfId() + "pic");
        ImageView image = convertView.findViewById(R.id.thumbnail);
        // A missing thumbnail clears the image rather than leaving the picture this recycled view
        // showed before.
        image.setImageBitmap(thumbnail.exists() ? BitmapFactory.decodeFile(thumbnail.getPath()) : null);
        return convertView;
    }
}
