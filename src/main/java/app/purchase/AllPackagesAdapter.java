/*
 * Binds PackageInfo items to purchase rows in a RecyclerView. Each bind builds a two-size title
 * line: the package title followed by a validity phrase whose duration part is colored. It also
 * fills HTML-styled tax, price, visitor and country lines and a description. The shown price is
 * tax plus price truncated to a whole number, and the tax line is hidden when the tax is "0.00".
 * Taps on the row, image, right panel or buy button call the listener with the bound position and
 * an action code.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.PackageInfo;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class AllPackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * context supplies strings and colors; items is kept by reference, so the caller's list is the
     * data source.
     */
    Context context;
    ArrayList<PackageInfo> items;
    /**
     * Called from every click handler without a null check, so it must be non-null.
     */
    PackageClickListener listener;


    public AllPackagesAdapter(
            ArrayList<PackageInfo> items,
            Context context,
            PackageClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public interface PackageClickListener {
        /**
         * action is 1 for taps on the row or image and 2 for taps on the right panel or buy button.
         */
        void onPurchaseAction(int position, int action);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // it.
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.custome_package, parent, false);
        return new PurchasedPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

        // The cast holds because onCreateViewHolder only creates this holder type.
        final PurchasedPackageViewHolder holder = (PurchasedPackageViewHolder) viewHolder;
        final PackageInfo packageInfo = items.get(position);
        SpannableString titleText=  new SpannableString(packageInfo.getPackageTitle());
        // Size 35 in pixels over the whole title.
        titleText.setSpan(new AbsoluteSizeSpan(35), 0, packageInfo.getPackageTitle().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The label with its trailing space marks where the colored duration starts; e.g. a
        // 9-character label colors from offset 9 to the end.
        String validity = context.getResources().getString(R.string.validity)+" ";
        String monthlyEarly = packageInfo.getMonthlyEarly()
            + " "
            + context.getResources().getString(R.string.validity_txt);
        SpannableString validityText = new SpannableString(validity + monthlyEarly);
        int color = context.getResources().getColor(R.color.logo_color1);
        // only the duration part is colored
        validityText.setSpan(new ForegroundColorSpan(color), validity.length(), (validity + monthlyEarly).length(), 0);
        // Size 22 pixels across the whole validity phrase, smaller than the title.
        validityText
            .setSpan(new AbsoluteSizeSpan(22), 0, (validity + monthlyEarly).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // concat keeps the spans of both parts, with a plain space between them.
        CharSequence titleLine = TextUtils.concat(titleText," ", validityText);

        holder.title.setText(titleLine);
        // Empty or null values become "0.00", so the parseDouble calls below get a number.
        String tax = TextUtils.isEmpty(packageInfo.getPackageTax()) ? "0.00" : packageInfo.getPackageTax();
        String price = TextUtils.isEmpty(packageInfo.getPackagePrice()) ? "0.00" :packageInfo.getPackagePrice();
        // Only the exact string "0.00" hides the line; "0" or "0.0" still shows it.
        if (tax.equals("0.00")){
          holder.taxText.setVisibility(View.GONE);
        }else{
          holder.taxText.setVisibility(View.VISIBLE);
        }
        String taxtext = "<font color=#000000>"+context.getResources().getString(R.string.tax_txt)+" </font>"
            + "<font color=#65177a><b>" + packageInfo.getPackageCurrency()
            + " "+AppUtils.formatAmount(tax)
            +"</b></font>";
        holder.taxText.setText(Html
            .fromHtml(taxtext));

        // Summed as doubles and cut toward zero by the long cast: tax "1.50" and price "10.75"
        // give 12.25, shown as 12. A non-numeric string throws NumberFormatException here.
        long finalPrice = (long) (Double.parseDouble(tax)+Double.parseDouble(price));
        // Reads as currency, total, a slash, then the getMonthlyEarly value.
        String priceText = "<font color=#8236cc>"+packageInfo.getPackageCurrency()+" </font>"
            +"<font color=#000000> "+AppUtils.formatAmount(String.valueOf(finalPrice))+"/</font>"
            +"<font color=#8236cc>"+packageInfo.getMonthlyEarly()+"</font>";

        holder.priceText.setText(Html
            .fromHtml(priceText));

        String visit = "<font color=#000000>"+context.getResources().getString(R.string.visitor)+"</font>" + "<font color=#65177a> "
            + "<b>"
            + packageInfo.getNoOfVisit()+"</b></font>";
        String country = "<font color=#000000>"+context.getResources().getString(R.string.country)+"</font>" +"<font color=#65177a> "
            + "<b>"
            + packageInfo.getPackageCountry()+"</b></font>";
        holder.visitorText.setText(Html
            .fromHtml(visit));
        holder.countryText.setText(Html
            .fromHtml(country));
        holder.promotionText.setText(context.getResources().getString(R.string.pkg_dsc_txt)+
                "- "+packageInfo.getPackageDescription());
        // Handlers capture the position of this bind, so the list must be rebound after items move
        // for the reported index to match.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPurchaseAction(position,1);
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPurchaseAction(position,1);
            }
        });
        // Right panel and buy button report action 2; row and image above report 1.
        holder.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPurchaseAction(position,2);
            }
        });
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPurchaseAction(position,2);
            }
        });
    }

    /**
     * Looks up the row's views once when the row is inflated, so binds only set their contents.
     */
    class PurchasedPackageViewHolder extends RecyclerView.ViewHolder {
        TextView title, visitorText, priceText, taxText, promotionText, countryText;
        LinearLayout rightView;
        ImageView image;
        Button buyButton;
        PurchasedPackageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            visitorText = itemView.findViewById(R.id.tv_visitor);
            countryText = itemView.findViewById(R.id.tv_country);
            priceText = itemView.findViewById(R.id.tv_price);
            taxText = itemView.findViewById(R.id.tv_tax);
            promotionText = itemView.findViewById(R.id.tv_promotion);
          LinearLayout detailLayout = itemView.findViewById(R.id.ly_detail);
          rightView = itemView.findViewById(R.id.ly_right_view);
          image = itemView.findViewById(R.id.image);
          buyButton = itemView.findViewById(R.id.btn_buy);

        }
  }
}
