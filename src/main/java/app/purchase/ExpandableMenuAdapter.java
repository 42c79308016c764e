/*
 * Feeds an expandable list whose groups are strings and whose children come from a map keyed by
 * those same strings. Group rows show, in bold, the text before the first "-:". Child rows take a
 * fixed caption by index 0 to 5. At index 4 the value is shown as a complete or pending status,
 * and at index 5 as a formatted date. Views are reused through convertView when the list supplies
 * one.
 */
package app.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

  private Context context;
  private List<String> groups;
  /**
   * Every group string must have an entry here; a missing one makes get return null and the child
   * lookups throw NullPointerException.
   */
  private HashMap<String, List<String>> children;

  public ExpandableMenuAdapter(Context context, List<String> groups,
      HashMap<String, List<String>> children) {
    this.context = context;
    this.groups = groups;
    this.children = children;
  }

  @Override public Object getChild(int groupPosition, int childPosition) {
    // Goes through the group's string to find its child list.
    return this.children.get(this.groups.get(groupPosition)).get(childPosition);
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, matching hasStableIds returning false.
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    final String childText = (String) getChild(groupPosition, childPosition);
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated only when no recycled view is given.
      convertView = inflater.inflate(R.layout.list_item, null);
    }
    TextView txtListChild = (TextView) convertView.findViewById(R.id.expandedListItem);
    TextView txtSubHeading = convertView.findViewById(R.id.tv_name);
    String name = "";
    // Positions past 5 match no case and leave the caption as it was.
    switch (childPosition) {
      case 0:
        name = context.getResources().getString(R.string.company_address_txt);
        txtSubHeading.setText(name);
        break;
      case 1:
        name = context.getResources().getString(R.string.city_txt);
        txtSubHeading.setText(name);
        break;
      case 2:
        name = context.getResources().getString(R.string.zipcode_txt);
        txtSubHeading.setText(name);
        break;
      case 3:
        name = context.getResources().getString(R.string.country);
        txtSubHeading.setText(name);
        break;
      case 4:
        name = context.getResources().getString(R.string.block_chain_status);
        txtSubHeading.setText(name);
        break;
      case 5:
        name = context.getResources().getString(R.string.scan) + " " + context.getResources()
            .getString(R.string.date);
        txtSubHeading.setText(name);
        break;
    }
    if (childPosition == 4) {
      // Any non-empty value other than "0" counts as complete, e.g. "1"; empty, null or "0" shows
      // pending.
      if (!TextUtils.isEmpty(childText) && !childText.equals("0")){
        Spanned data = Html.fromHtml(": <font color=#349d13><b> "
            + context.getResources().getString(R.string.complete)
            +"</b></font>");
        txtListChild.setText(data);
      }
      else{
        Spanned data = Html.fromHtml(": <font color=#65177a> "
            + context.getResources().getString(R.string.pending_order)
            +"</font>");
        txtListChild.setText(data);
      }
    } else {
      // Index 5 holds a date formatted by AppUtils; other indices show the raw value after ": ".
      if (childPosition == 5){
        name = (": ") + AppUtils.formatDate(childText);
      }else{
        name = (": ") + childText;
      }
      txtListChild.setText(name);
    }
    return convertView;
  }

  @Override public int getChildrenCount(int groupPosition) {
    return this.children.get(this.groups.get(groupPosition)).size();
  }

  @Override public Object getGroup(int groupPosition) {
    return this.groups.get(groupPosition);
  }

  @Override public int getGroupCount() {
    return this.groups.size();
  }

  @Override public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    String listTitle = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater inflater =
          (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.list_group, null);
    }
    TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
    listTitleTextView.setTypeface(null, Typeface.BOLD);
    // Keeps the part before the first "-:", e.g. "Order 12-:x" shows "Order 12"; a title without
    // the separator shows whole.
    String str = listTitle.split("-:")[0];
    listTitleTextView.setText(str);
    return convertView;
  }

  @Override public boolean hasStableIds() {
    return false;
  }

  /**
   * Every child row accepts selection.
   */
  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
