/*
 * Binds a list of SelectUser rows to a list view: getCount and getItem read the held list
 * directly, and getView fills the contact_row layout's four views from the row at that position.
 * The list is held by reference, so changes made to it later are seen by the next getCount or
 * getView call.
 */
package net.elsalin.whovisited.profile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.elsalin.whovisited.profile.R;
import net.elsalin.whovisited.profile.getset.SelectUser;

/** Shows each visitor's row number, photo, name and phone. */
public class SelectUserAdapter extends BaseAdapter {
    List<SelectUser> data;
    Context context;

    public SelectUserAdapter(List<SelectUser> selectUsers, Context context) {
        data = selectUsers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a row when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; all four of its views are overwritten below,
        // including the photo, so no earlier row's content stays on screen.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.contact_row, viewGroup, false);
        }
        SelectUser user = data.get(i);
        ((TextView) view.findViewById(R.id.numb)).setText(user.getNumb());
        ((TextView) view.findViewById(R.id.name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.phone)).setText(user.getPhone());
        ImageView pic = view.findViewById(R.id.pic);
        // The locked row's thumb "Blurred" shows the placeholder; "Empty" and null show no photo.
        if ("Blurred".equals(user.getThumb())) {
            pic.setImageResource(R.drawable.blurred);
        } else if (user.getThumb() == null || "Empty".equals(user.getThumb())) {
            pic.setImageDrawable(null);
        } else {
            // Any other thumb string is read as an image URI.
            pic.setImageURI(Uri.parse(user.getThumb()));
        }
        return view;
    }
}
