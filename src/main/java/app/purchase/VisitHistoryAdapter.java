/*
 * Binds UserProfile visit records into visit-history rows and reports a tap on any row to a
 * VisitListener with action 1 and the bound position. Each row shows a pending or complete status
 * label, a today/yesterday badge, the visitor's first and last name, the formatted scan time and
 * the country. The coloured text is assembled as HTML font snippets and rendered with
 * Html.fromHtml. Rows are plain, and every position is drawn the same way.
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
import android.widget.TextView;

import app.model.UserProfile;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class VisitHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount treats that as an empty list.
     */
    ArrayList<UserProfile> visits;
    VisitListener listener;
    Context context;

    public VisitHistoryAdapter(ArrayList<UserProfile> visits, Context mContext, VisitListener listener) {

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
        return new VisitHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final VisitHolder visitHolder = (VisitHolder) holder;
        UserProfile visit = visits.get(position);
        String shareStatus;
        // Status null, empty or "0" → purple pending label; anything else, such as "1" or "2", →
        // green complete label.
        if (TextUtils.isEmpty(visit.getStatus()) || visit.getStatus().equals("0")) {
            shareStatus = "<font color=#65177a><b> " + this.context.getResources().getString(R.string.pending_order) + "</b></font>";
        } else {
            shareStatus = "<font color=#349d13><b> " + this.context.getResources().getString(R.string.complete) + "</b></font>";

        }
        visitHolder.shareStatusView.setText(Html.fromHtml(shareStatus));
        Log.e("Daydiff", "detail.getDayValue()= " + visit.getVisitCount() + " detail.getYesDayValue()=" + visit.getShareCount());
        // The visit count is checked first, so a visit count of 1 shows today even when the share
        // count is also 1. A share count of 1 alone shows yesterday. In any other case the badge
        // is set to GONE, so a recycled holder never keeps an earlier row's badge.
        if (visit.getVisitCount() == 1) {
            visitHolder.dayView.setVisibility(View.VISIBLE);
            visitHolder.dayView.setText(this.context.getResources().getString(R.string.today));
        } else if (visit.getShareCount() == 1) {
            visitHolder.dayView.setVisibility(View.VISIBLE);
            visitHolder.dayView.setText(this.context.getResources().getString(R.string.yesterday));
        } else {
            visitHolder.dayView.setVisibility(View.GONE);
        }
        // First and last name are joined with a single space. Example: "A" and "B" → "A B".
        visitHolder.titleView.setText(visit.getFirstName() + " " + visit.getLastName());
        // The label stays black and the scan time, formatted by AppUtils.formatDateTime, is bold
        // purple.
        String visit_time = "<font color=#000000>" + this.context.getResources().getString(R.string.visit_time) + "</font><font color=#65177a> <b> " + AppUtils.formatDateTime(visit.getScanDateTime()) + "</b></font>";
        visitHolder.visitTimeView.setText(Html.fromHtml(visit_time));
        String cntry = "<font color=#000000>" + this.context.getResources().getString(R.string.country) + "</font><font color=#65177a> <b> " + visit.getCountryName() + "</b></font>";
        visitHolder.countryView.setText(Html.fromHtml(cntry));

        // The whole row is the tap target, and the listener gets the position captured at bind
        // time.
        visitHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onAction(position, 1);
            }
        });
    }

    /**
     * Holds the five text views of a visit row; the views are looked up once when the holder is
     * created.
     */
    class VisitHolder extends RecyclerView.ViewHolder {
        TextView titleView, dayView, visitTimeView, countryView, shareStatusView;

        VisitHolder(View view) {
            super(view);
            dayView = view.findViewById(R.id.tv_day);
            titleView = view.findViewById(R.id.tv_title_visit_history);
            visitTimeView = view.findViewById(R.id.tv_visit_time_visit_history);
            countryView = view.findViewById(R.id.tv_country_visit_history);
            shareStatusView = view.findViewById(R.id.tv_share_status_txt);
        }
    }

    /**
     * This adapter sends only action 1, for a row tap.
     */
    public interface VisitListener {
        void onAction(int position, int action);
    }
}
