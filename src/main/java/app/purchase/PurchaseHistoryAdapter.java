/*
 * Binds a list of purchase records to rows showing the title, a shortened description, the
 * formatted purchase and expiry dates, the visit count, a colour-coded payment status and a
 * selection icon. The adapter reads the caller's list directly, so the item count and every bind
 * reflect that list's current contents. Each row has four tappable areas for select, details, pdf
 * and share. Each area reports the row position and its action code to the listener, which decides
 * what happens next.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.PurchaseRecord;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryAdapter.PurchaseViewHolder> {
    private ArrayList<PurchaseRecord> purchases;
    Context context;
    PurchaseActionListener listener;

    public PurchaseHistoryAdapter(ArrayList<PurchaseRecord> purchases, Context context,
                                  PurchaseActionListener listener) {
        this.purchases = purchases;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The action says which control was tapped: 1 select, 2 details, 3 pdf, 4 share. The index is the
     * position passed to the bind that set the listener.
     */
    public interface PurchaseActionListener {
        void onPurchaseAction(int index, int action);
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }

    /**
     * The suppression covers the bind-time position being captured by the four click listeners
     * below.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final PurchaseViewHolder holder, final int position) {

        holder.titleView.setText(purchases.get(position).getTitle());
        // TextUtils.isEmpty treats null and "" alike; INVISIBLE keeps the row height steady by
        // holding the empty space.
        if (TextUtils.isEmpty(purchases.get(position).getPackageDescription())) {
            holder.descView.setVisibility(View.INVISIBLE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            // Descriptions over 40 characters are cut. A 55-character text shows its first 40
            // characters plus "...", while exactly 40 characters are shown whole.
            if (purchases.get(position).getPackageDescription().length() > 40) {
                holder.descView.setText(context.getResources().getString(R.string.pkg_dsc_txt) + "- " +
                        purchases.get(position).getPackageDescription().substring(0, 40) + "...");
            } else {
                holder.descView.setText(context.getResources().getString(R.string.pkg_dsc_txt) + "- " +
                        purchases.get(position).getPackageDescription());
            }
        }
        holder.dateView.setText(context.getResources().getString(R.string.pkg_purchase_date) + "- " +
                AppUtils.formatDate(purchases.get(position).getPurchaseDate()));
        holder.expiryView.setText(context.getResources().getString(R.string.pkg_expiry_date) + "- " +
                AppUtils.formatDate(purchases.get(position).getPackageToDate()));
        holder.visitorView.setText(context.getResources().getString(R.string.visitor) + "- " +
                purchases.get(position).getNoOfVisit());
        String transStatus;
        // The match is exact and case-sensitive, so only "Success" turns green and every other
        // status is red. The status must not be null, because equals is called on it.
        if (purchases.get(position).getPaymentStatus().equals("Success")) {
            transStatus = "<font color=#91000000>" + context.getResources().getString(R.string.trans_status) + "- </font><font color=#349d13>"
                    + purchases.get(position).getPaymentStatus() + "</font>";
        } else {
            transStatus = "<font color=#91000000>" + context.getResources().getString(R.string.trans_status) + "- </font><font color=#F80303>"
                    + purchases.get(position).getPaymentStatus() + "</font>";
        }

        // Html.fromHtml turns the font tags into coloured spans, so the label and the status
        // render in different colours.
        holder.transStatusView.setText(Html.fromHtml(transStatus));

        // The adapter never changes the selected flag; tapping select only reports action 1, and
        // the icon updates when the record changes and the row is bound again.
        if (purchases.get(position).isSelected())
            holder.selectIconView.setImageResource(R.drawable.pdf_selected);
        else holder.selectIconView.setImageResource(R.drawable.pdf_unselected);

        // Holders are recycled, so each bind replaces all four listeners with ones that carry the
        // current position.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseAction(position, 1);
            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseAction(position, 2);
            }
        });
        holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseAction(position, 3);
            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseAction(position, 4);
            }
        });

    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching picks up its layout params, and
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_purchase_history_adpter, parent, false);

        return new PurchaseViewHolder(itemView);
    }

    /**
     * The holder looks up each child view once per inflated row, so binds only set values.
     */
    public class PurchaseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, visitorView, dateView, expiryView, descView, transStatusView;
        LinearLayout detailLayout;
        RelativeLayout pdfLayout, selectLayout, shareLayout;
        ImageView selectIconView;

        public PurchaseViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            visitorView = (TextView) view.findViewById(R.id.tv_visitor);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            expiryView = (TextView) view.findViewById(R.id.tv_expired_date);
            descView = (TextView) view.findViewById(R.id.tv_dsc);
            selectIconView = (ImageView) view.findViewById(R.id.iv_select_icon);
            pdfLayout = (RelativeLayout) view.findViewById(R.id.rl_pdf);
            shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
            selectLayout = (RelativeLayout) view.findViewById(R.id.rl_select);
            detailLayout = (LinearLayout) view.findViewById(R.id.ly_detail);
            transStatusView = (TextView) view.findViewById(R.id.tv_trans_status);
        }
    }
}
