/*
 * Binds Promotion items into promotion cards that show the name, code, discount percentage and
 * validity range. Taps on a card's detail area go to an ActionListener with action 1 and the bound
 * position. Each piece of text is built as an HTML snippet: the label from string resources is
 * black, and the value is bold purple. The snippet is rendered with Html.fromHtml, and dates go
 * through AppUtils.formatDate.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Promotion;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports an empty list.
     */
    ArrayList<Promotion> promotions;
    ActionListener listener;
    Context context;

    public PromotionAdapter(ArrayList<Promotion> promotions, Context mContext, ActionListener listener) {

        this.promotions = promotions;
        this.context = mContext;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return promotions == null ? 0 : promotions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custome_promotion, viewGroup, false);
        return new PromotionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final PromotionHolder promotionHolder = (PromotionHolder) holder;
        Promotion promotion = promotions.get(position);
        promotionHolder.titleView.setText(promotion.getPromotionName());
        // Example: promotion code "SAVE10" renders as the black promo label followed by a bold
        // purple " SAVE10".
        String promoCode = "<font color=#000000>" + context.getResources().getString(R.string.promo) + "</font><font color=#65177a> <b> " + promotion.getPromotionCode() + "</b></font>";
        promotionHolder.codeView.setText(Html.fromHtml(promoCode));
        // No separator is added between the percent sign and the off string. Example: percent 10 →
        // "10%" immediately followed by the off string, all in black.
        String discountCode = "<font color=#000000>" + promotion.getPromotionPercent() + "%" + context.getResources().getString(R.string.off) + "</font>";
        promotionHolder.discountView.setText(Html.fromHtml(discountCode));
        // The two formatted dates are joined by " - " inside one bold purple run after the
        // validity label.
        String validityCode = "<font color=#000000>" + context.getResources().getString(R.string.validity) + "</font><font color=#65177a> <b>" + AppUtils.formatDate(promotion.getFromDate()) + " - " + AppUtils.formatDate(promotion.getToDate()) + "</b></font>";
        promotionHolder.validView.setText(Html.fromHtml(validityCode));

        // Only the detail layout is clickable through this adapter, and the position sent is the
        // one captured when the row was bound.
        promotionHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onAction(position, 1);
            }
        });
    }

    /**
     * Holds the views of one promotion card, looked up once when the holder is created.
     */
    class PromotionHolder extends RecyclerView.ViewHolder {
        TextView titleView, codeView, validView, discountView;
        LinearLayout detailLayout;

        PromotionHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_promotion_title);
            codeView = (TextView) view.findViewById(R.id.tv_promotion_code);
            validView = (TextView) view.findViewById(R.id.tv_valid);
            discountView = (TextView) view.findViewById(R.id.tv_promotion_discount);
            detailLayout = (LinearLayout) view.findViewById(R.id.ly_detail);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * This adapter sends only action 1.
     */
    public interface ActionListener {

        void onAction(int position, int action);
    }
}
