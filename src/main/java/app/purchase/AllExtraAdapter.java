/*
 * Shows a list of OtherInfo entries as radio buttons where one can be chosen, and keeps each
 * item's visible flag in step with the user's choice. The item flagged visible is drawn checked,
 * and binding it records its position in selectedPosition and reveals the send button. A tap
 * clears the flag on the recorded item, sets it on the tapped one and rebinds every row.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.model.OtherInfo;

import com.peldedor.belshare.R;

import java.util.List;

public class AllExtraAdapter extends RecyclerView.Adapter<AllExtraAdapter.ExtraHolder>
{
    private final List<OtherInfo> items;
    /**
     * -1 means nothing is selected yet; binding and the click handler both write it, and the click
     * handler reads it to find the item to unflag.
     */
    private int selectedPosition=-1;
    private final Button button;

    public AllExtraAdapter(Context context, List<OtherInfo> items, Button btnSend) {
        this.items=items;
        this.button=btnSend;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ExtraHolder extraHolder, @SuppressLint("RecyclerView") int position) {
        OtherInfo otherInfo = items.get(position);
        if(otherInfo.getInformationName()!=null)
        extraHolder.radioButton.setText(otherInfo.getInformationName());
        // Runs on every bind, not only for the visible item, so a recycled holder drops a checked
        // state left over from an earlier row.
        extraHolder.radioButton.setChecked(otherInfo.isVisible());
        if(otherInfo.isVisible()){
            selectedPosition=position;
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ExtraHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       View  itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_row,viewGroup,false);
       return new ExtraHolder(itemView);
    }

    public  class ExtraHolder extends RecyclerView.ViewHolder
    {
       final AppCompatRadioButton radioButton;
        ExtraHolder(View view)
        {
         super(view);
         radioButton= view.findViewById(R.id.rbLanguage);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips the unflag step on the first tap. Example: selectedPosition -1, tap
                    // row 2 → only item 2 is flagged and selectedPosition becomes 2.
                    if(selectedPosition>=0)
                    items.get(selectedPosition).setVisible(false);
                    selectedPosition=getAdapterPosition();
                    items.get(selectedPosition).setVisible(true);
                    // A full rebind is needed to uncheck the previously selected row's radio
                    // button.
                    notifyDataSetChanged();
                    button.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
