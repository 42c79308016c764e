/*
 * Lists payment gateways in a RecyclerView. Each row shows the gateway name and an icon chosen by
 * the gateway id, and taps on its layout report the row position with action 1.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.PaymentGateway;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Kept by reference from the constructor; the caller's list is the data source.
   */
  ArrayList<PaymentGateway> methods;
  PaymentMethodListener listener;


  public PaymentMethodAdapter(
      ArrayList<PaymentGateway> methods,
      Context context,
      PaymentMethodListener listener) {
    this.methods = methods;
    this.listener =listener;
  }

  @Override public int getItemCount() {
    // A null list counts as empty.
    return methods == null ? 0 : methods.size();
  }

  public interface PaymentMethodListener {
    void onPaymentMethodAction(int position, int action);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.custome_payment_method, parent, false);
    return new PaymentMethodViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

    // The cast holds because onCreateViewHolder only creates PaymentMethodViewHolder.
    PaymentMethodViewHolder holder = (PaymentMethodViewHolder) viewHolder;
    PaymentGateway paymentGateway = methods.get(position);
    holder.creditCardText.setText(paymentGateway.getPaymentGatewayName());
    // Ids "1" and "2" pick an icon and any other id sets none here; a null id throws
    // NullPointerException, as with any switch on a String.
    switch (paymentGateway.getPaymentGatewayId()){
        case "1":
          holder.creditCardIcon.setImageResource(R.drawable.paytm_icon);
          break;
        case "2":
          holder.creditCardIcon.setImageResource(R.drawable.credit_card_icon);
          break;
      }

    // The handler captures this bind's position and calls the listener without a null check, so
    // listener must be non-null.
    holder.creditCardLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onPaymentMethodAction(position, 1);
      }
    });
  }


  /**
   * Resolves the row's views once per inflated row.
   */
  class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

    TextView creditCardText;
    RelativeLayout creditCardLayout;
    ImageView creditCardIcon;

    PaymentMethodViewHolder(View itemView) {
      super(itemView);
      creditCardText = itemView.findViewById(R.id.tv_credit_card);
      creditCardLayout = itemView.findViewById(R.id.rl_credit_card);
      creditCardIcon = itemView.findViewById(R.id.iv_credit_card);

    }
  }
}
