/*
 * Shows purchased packages as read-only rows in a RecyclerView, one Purchase per row, with amounts
 * and dates formatted through AppUtils; binding only sets text and attaches no click handlers.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Purchase;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class CurrentPackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Kept by reference from the constructor, so the caller's list is the data source.
   */
  ArrayList<Purchase> packages;

  public CurrentPackagesAdapter(
      ArrayList<Purchase> packages,
      Context context,
      CurrentPackageClickListener listener) {
    this.packages = packages;
  }

  @Override public int getItemCount() {
    // A null list counts as empty.
    return packages == null ? 0 : packages.size();
  }

  public interface CurrentPackageClickListener {

  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_current_package, parent, false);
    return new PackageViewHolder(view);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

    // The cast holds because onCreateViewHolder only creates PackageViewHolder.
    PackageViewHolder holder = (PackageViewHolder) viewHolder;
    Purchase purchase = packages.get(position);
    holder.title.setText(purchase.getTitle());
    holder.description.setText(purchase.getPackageDescription());
    // Currency, a space, then the formatted amount.
    holder.price.setText(purchase.getCurrency() + " " + AppUtils.formatAmount(purchase.getPurchaseAmount()));
    // Detail values get a leading ": ", and the title appears twice, once plain and once in the
    // detail block.
    holder.titleText.setText(
        ": " + purchase.getTitle());
    holder.visitorText.setText(": " + purchase.getNoOfVisit());
    holder.transIdText.setText(": " + purchase.getTransactionId());
    // Both dates go through AppUtils.formatDate.
    holder.purchaseDateText.setText(": " + AppUtils.formatDate(purchase.getPurchaseDate()));
    holder.expiryDateText.setText(": " + AppUtils.formatDate(purchase.getPackageExpiryDate()));
  }

    /**
     * Resolves the row's text views once per inflated row.
     */
    class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView title, description, price, visitorText, titleText, purchaseDateText, transIdText,
            expiryDateText;
        PackageViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tv_pkg_title);
        description = itemView.findViewById(R.id.tv_pkg_dsc);
        price = itemView.findViewById(R.id.tv_price);
        visitorText = itemView.findViewById(R.id.tv_visitor_txt);
        titleText = itemView.findViewById(R.id.tv_title_txt);
        purchaseDateText = itemView.findViewById(R.id.tv_purchase_date_txt);
        transIdText = itemView.findViewById(R.id.tv_trans_id_txt);
        expiryDateText = itemView.findViewById(R.id.tv_expiry_date_txt);
        }
  }
}
