/*
 * Supplies spinner rows for PhoneCountry items. The collapsed view shows the phone code, with a
 * "+" prefix when the item has a non-empty country code. The drop-down list shows the bare phone
 * code. Both views reuse a recycled view by keeping a CodeSpinnerHolder in its tag.
 */
package app.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.PhoneCountry;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class CodeSpinnerAdapter extends ArrayAdapter<PhoneCountry> {

    /**
     * The list passed to the constructor; the count and item lookups below read this reference
     * directly.
     */
    private ArrayList<PhoneCountry> items;
    Context context;

    public CodeSpinnerAdapter(Context context, int resource, ArrayList<PhoneCountry> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public PhoneCountry getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        CodeSpinnerHolder codeSpinnerHolder;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first call inflates the layout and caches the TextView in the tag, and later calls
        // with a convert view reuse it; a holder made here fills only nameView.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.result_spinner_item_with_code, null);
            codeSpinnerHolder = new CodeSpinnerHolder();
            codeSpinnerHolder.nameView = view.findViewById(R.id.tv_item_name);
            view.setTag(codeSpinnerHolder);
        } else {
            codeSpinnerHolder = (CodeSpinnerHolder) view.getTag();
        }
        String countryCode = items.get(position).getCountryCode();
        // The country code decides only the prefix, and the phone code is the text shown. Example:
        // phone code "44" with a non-empty country code shows "+44"; with an empty or null country
        // code it shows "44".
        codeSpinnerHolder.nameView.setText(TextUtils.isEmpty(countryCode) ? items.get(position).getPhoneCode() : "+" + items.get(position).getPhoneCode());
        return view;
    }

    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        CodeSpinnerHolder codeSpinnerHolder;
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // The drop-down uses its own layout, and a holder created here fills only
            // dropDownView.
            view = layoutInflater.inflate(R.layout.convert_spinner_item, null);
            codeSpinnerHolder = new CodeSpinnerHolder();
            codeSpinnerHolder.dropDownView = view.findViewById(R.id.tv_item_name_drop_down);
            view.setTag(codeSpinnerHolder);
        } else {
            codeSpinnerHolder = (CodeSpinnerHolder) view.getTag();
        }
        codeSpinnerHolder.dropDownView.setText(items.get(position).getPhoneCode());
        return view;
    }

    /**
     * Caches the looked-up TextViews so a recycled view skips findViewById.
     */
    private class CodeSpinnerHolder {
        TextView dropDownView;
        TextView nameView;

        private CodeSpinnerHolder() {
        }
    }
}
