/*
 * Supplies spinner rows for Language items and shows the language name in the collapsed view and
 * in the drop-down list, each with its own layout. A SpinnerHolder stored in the view's tag lets a
 * recycled view skip the findViewById lookup.
 */
package app.purchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Language;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class LanguageSpinnerAdapter extends ArrayAdapter<Language> {

    /**
     * The list given to the constructor; getCount, getItem and both view methods index into this
     * reference.
     */
    private ArrayList<Language> items;
    Context context;

    public LanguageSpinnerAdapter(Context context, int resource, ArrayList<Language> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Language getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        SpinnerHolder spinnerHolder;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated only when none is passed for reuse; the holder created here fills
        // only nameView.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.result_spinner_item, null);
            spinnerHolder = new SpinnerHolder();
            spinnerHolder.nameView = view.findViewById(R.id.tv_item_name);
            view.setTag(spinnerHolder);
        } else {
            spinnerHolder = (SpinnerHolder) view.getTag();
        }
        spinnerHolder.nameView.setText(items.get(position).getLanguageName());
        return view;
    }

    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        SpinnerHolder spinnerHolder;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same recycling pattern as getView, but with the drop-down layout; a holder made here
        // fills only dropDownView.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.convert_spinner_item, null);
            spinnerHolder = new SpinnerHolder();
            spinnerHolder.dropDownView = view.findViewById(R.id.tv_item_name_drop_down);
            view.setTag(spinnerHolder);
        } else {
            spinnerHolder = (SpinnerHolder) view.getTag();
        }
        spinnerHolder.dropDownView.setText(items.get(position).getLanguageName());
        return view;
    }

    /**
     * Holds the TextView for whichever layout created it, so only one of the two fields is set in
     * any instance.
     */
    private class SpinnerHolder {
        TextView dropDownView;
        TextView nameView;

        private SpinnerHolder() {
        }
    }
}
