/*
 * Binds a list of DrawerItem entries to RecyclerView rows that show each title with its icon on
 * the left, and highlights the selected row. A click clears the old highlight, records the clicked
 * position and marks the clicked view, then reports the position to an AgentsActivity listener.
 * Binding reapplies the highlight, because recycled views move between positions.
 */
package com.zenvilio.brand.activities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilio.brand.R;

import java.util.List;

public final class DrawerAdapter extends RecyclerView.Adapter {
    private List<DrawerItem> items;
    /**
     * Starts at 0, so the first row is highlighted on its first bind, before any click.
     */
    int selectedPosition=0;
    /**
     * The view currently marked selected; a recycled view can be rebound to another position,
     * which is why onBindViewHolder resets it.
     */
    View selectedView;

    AgentsActivity itemClickListener;
    public static final class DrawerViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.item_name);
        }
    }
    public DrawerAdapter(List<DrawerItem> items) {
        this.items=items;
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_row, parent,false);
        final DrawerViewHolder holder = new DrawerViewHolder(view);
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedView != null) selectedView.setSelected(false);
                // getAdapterPosition can be RecyclerView.NO_POSITION while the data is changing,
                // and that value is stored and passed on as is.
                selectedPosition = holder.getAdapterPosition();
                v.setSelected(true);
                selectedView = v;
                if(itemClickListener!=null){
                    itemClickListener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setBackgroundResource(R.drawable.row_selector);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder vholder = (DrawerViewHolder) holder;
        vholder.nameView.setText(items.get(position).title);
        vholder.nameView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, null, null, null);

        // Only the selected row stays highlighted
        if(selectedPosition == position){
            // Example: with selectedPosition 2, binding position 2 deselects the old view and
            // makes this one selectedView; binding position 5 into a recycled view that was
            // selected clears it in the else branch.
            if(selectedView != null) {selectedView.setSelected(false);}
            selectedPosition = position;
            selectedView = vholder.itemView;
            selectedView.setSelected(true);
        }else{
            vholder.itemView.setSelected(false);
        }
    }
}
