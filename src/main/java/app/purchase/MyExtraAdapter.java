/*
 * Lists OtherInfo settings, each with a name, a switch image and an optional/required label
 * derived from the item's showHide value. Taps on the switch and delete areas go to a
 * MyExtraActionListener. The adapter itself never modifies the items. Tapping the switch sends
 * action 1 when showHide is null, empty or "0", and 0 otherwise. Tapping delete sends action 2.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.OtherInfo;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class MyExtraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * May be null; getItemCount then reports zero rows.
     */
    ArrayList<OtherInfo> settings;
    MyExtraActionListener listener;
    public MyExtraAdapter(ArrayList<OtherInfo> settings,Context mContext, MyExtraActionListener listener)
    {
        this.settings=settings;
        this.listener=listener;
    }
    @Override
    public int getItemCount() {
        return settings==null?0:settings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custome_setting_new,viewGroup,false);
        return new SettingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

       final SettingHolder settingHolder=(SettingHolder) holder;
        OtherInfo detail = settings.get(position);
        settingHolder.titleView.setText(detail.getInformationName());

          Log.e("Adapter_click","detail.getHideValue()= "+detail.getShowHide());

          // A null, empty or "0" showHide shows the on_switch image and the optional label; any
          // other value shows off_switch and the required label. Example: "1" → off switch,
          // required. Both labels are set in each branch so a recycled holder cannot show both.
          if(TextUtils.isEmpty(detail.getShowHide()) || detail.getShowHide().equals("0"))
          {
              settingHolder.switchImage.setImageResource(R.drawable.on_switch);
              settingHolder.optionalView.setVisibility(View.VISIBLE);
              settingHolder.requiredView.setVisibility(View.GONE);
          }
          else
          {
              settingHolder.switchImage.setImageResource(R.drawable.off_switch);
              settingHolder.optionalView.setVisibility(View.GONE);
              settingHolder.requiredView.setVisibility(View.VISIBLE);
          }



          // showHide is read again from settings at tap time, not from the bound detail. Example:
          // "0" or empty → action 1; "1" → action 0. The position is the one captured at bind.
          settingHolder.switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(TextUtils.isEmpty(settings.get(position).getShowHide()) || settings.get(position).getShowHide().equals("0"))
                {
                    listener.onAction(position,1);
                }
                else {

                    listener.onAction(position,0);
                }
            }
        });

        // Delete sends action 2 whatever the switch state is.
        settingHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onAction(position,2);
            }
        });
    }

    class SettingHolder extends  RecyclerView.ViewHolder
    {
        TextView titleView,requiredView,optionalView;
        ImageView switchImage;
        RelativeLayout switchLayout,deleteLayout;
        SettingHolder(View view)
        {
            super(view);
            titleView=(TextView) view.findViewById(R.id.tv_txt);
            optionalView=(TextView) view.findViewById(R.id.tv_optional);
            requiredView=(TextView) view.findViewById(R.id.tv_required);
            switchImage=(ImageView) view.findViewById(R.id.iv_switch);
            switchLayout=(RelativeLayout) view.findViewById(R.id.rl_switch);
            deleteLayout=(RelativeLayout) view.findViewById(R.id.rl_delete);
        }
    }

    /**
     * Action codes used by this adapter: 0 and 1 from the switch, depending on the current
     * showHide value, and 2 from delete.
     */
    public interface MyExtraActionListener{
        void onAction(int position, int action);
    }
}
