/*
 * Binds Company visit records into visit-history rows and forwards taps to a FilteredVisitListener
 * with a numeric action code. Each row shows a coloured status label, an optional today/yesterday
 * badge, the company name, the formatted scan time and the country. These are built as HTML font
 * snippets and rendered with Html.fromHtml. Only the row at position 0 shows the filter area.
 * Tapping a row sends action 1 and tapping the filter area sends action 2, both with the bound
 * position.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Company;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class FilteredVisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports an empty list instead of throwing.
     */
    ArrayList<Company> visits;
    FilteredVisitListener listener;
    Context context;

    public FilteredVisitAdapter(ArrayList<Company> visits, Context mContext, FilteredVisitListener listener) {

        this.visits = visits;
        this.context = mContext;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return visits == null ? 0 : visits.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custome_visit_history, viewGroup, false);
        return new FilteredVisitHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final FilteredVisitHolder visitHolder = (FilteredVisitHolder) holder;
        Company visit = visits.get(position);
        String shareStatus;
        // A null, empty or "0" status gives the pending label in purple, and any other value gives
        // the complete label in green. Example: status "1" → complete.
        if (TextUtils.isEmpty(visit.getStatus()) || visit.getStatus().equals("0")) {
            shareStatus = "<font color=#65177a><b> " + this.context.getResources().getString(R.string.pending_order) + "</b></font>";
        } else {
            shareStatus = "<font color=#349d13><b> " + this.context.getResources().getString(R.string.complete) + "</b></font>";

        }
        visitHolder.shareStatusView.setText(Html.fromHtml(shareStatus));
        Log.e("Daydiff", "detail.getDayValue()= " + visit.getVisitCount() + " detail.getYesDayValue()=" + visit.getShareCount());
        // A visit count of 1 wins over a share count of 1. Example: visit 1 and share 1 → today;
        // visit 3 and share 1 → yesterday; neither → badge hidden with GONE, so a recycled holder
        // loses a stale badge.
        if (visit.getVisitCount() == 1) {
            visitHolder.dayView.setVisibility(View.VISIBLE);
            visitHolder.dayView.setText(this.context.getResources().getString(R.string.today));
        } else if (visit.getShareCount() == 1) {
            visitHolder.dayView.setVisibility(View.VISIBLE);
            visitHolder.dayView.setText(this.context.getResources().getString(R.string.yesterday));
        } else {
            visitHolder.dayView.setVisibility(View.GONE);
        }
        visitHolder.titleView.setText(visit.getCompanyName());
        // The label text stays black and the formatted date is bold purple. The leading space
        // inside <b> puts a gap between label and value.
        String visit_time = "<font color=#000000>" + this.context.getResources().getString(R.string.visit_time) + "</font><font color=#65177a> <b> " + AppUtils.formatDateTime(visit.getScanDateTime()) + "</b></font>";
        visitHolder.visitTimeView.setText(Html.fromHtml(visit_time));
        String cntry = "<font color=#000000>" + this.context.getResources().getString(R.string.country) + "</font><font color=#65177a> <b>" + visit.getCountryName() + "</b></font>";
        visitHolder.countryView.setText(Html.fromHtml(cntry));

        // The listener receives the position captured when this row was bound, not one looked up
        // at tap time.
        visitHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onAction(position, 1);
            }
        });

        // Both branches are needed because holders are recycled; without the GONE branch, a holder
        // reused from row 0 would keep showing the filter area further down.
        if (position == 0) {
            visitHolder.filterLayout.setVisibility(View.VISIBLE);
        } else {
            visitHolder.filterLayout.setVisibility(View.GONE);
        }
        // Action 2 comes from this area; because it is visible only on row 0, that is normally the
        // position reported.
        visitHolder.filterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                listener.onAction(position, 2);
            }
        });
    }

    class FilteredVisitHolder extends RecyclerView.ViewHolder {
        /**
         * filterLayout is cast to RelativeLayout, so the rl_filter view in the row layout must be
         * one.
         */
        TextView titleView, dayView, visitTimeView, countryView, shareStatusView;RelativeLayout filterLayout;

        FilteredVisitHolder(View view) {
            super(view);
            dayView = view.findViewById(R.id.tv_day);
            titleView = view.findViewById(R.id.tv_title_visit_history);
            visitTimeView = view.findViewById(R.id.tv_visit_time_visit_history);
            countryView = view.findViewById(R.id.tv_country_visit_history);
            filterLayout=(RelativeLayout)view.findViewById(R.id.rl_filter);
            shareStatusView = view.findViewById(R.id.tv_share_status_txt);
        }
    }

    /**
     * Action codes used by this adapter: 1 for a row tap, 2 for a filter-area tap.
     */
    public interface FilteredVisitListener {
        void onAction(int position, int action);
    }
}
