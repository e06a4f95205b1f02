/*
 * Shows a grid of video items and lets the user pick them in order by tapping their thumbnails.
 * Each tap on an unpicked item appends it to an ordered selection list, records its 1-based
 * position on the bean, highlights the thumbnail and shows the number. It then hands the whole
 * list to the registered listener. Selection lives both in selectedData and in each bean's select
 * flag and index, so onBindViewHolder can redraw it after scrolling. reselect clears both, and
 * setNewData swaps the backing list.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.videoEdit.model.VideoEditBean;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    private Context context;
    private List<VideoEditBean> data;
    /**
     * Holds picked beans in tap order; a bean's selectIndex equals its position here plus one.
     */
    private List<VideoEditBean> selectedData;

    public interface OnItemClickListener{
        void onClick(List<VideoEditBean> selectedData);
    }

    private int selectColor;

    public VideoAdapter(Context context){
        this.context = context;
        data = new ArrayList<>();
        selectedData = new ArrayList<>();
        // Context.getColor exists only from API 23 (M); older devices fall back to the deprecated
        // Resources.getColor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            selectColor = context.getColor(R.color.yellow);
        }else{
            selectColor = context.getResources().getColor(R.color.yellow);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_edit_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final VideoEditBean bean = data.get(position);
        Glide.with(context).load(bean.getFile()).into(holder.videoIv);
        holder.nameTv.setText(bean.getName());
        holder.videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an already picked item does nothing, so items cannot be unpicked
                // one by one; reselect is the only way to clear. Example: tapping A, then C, then
                // A again gives A index 1 and C index 2.
                if(!selectedData.contains(bean)){
                    selectedData.add(bean);
                    bean.setSelect(true);
                    // The index is read after the add, so it is 1-based: the first pick gets 1.
                    bean.setSelectIndex(selectedData.size());
                    holder.videoIv.setBackgroundColor(selectColor);
                    holder.selectedIndexTv.setVisibility(View.VISIBLE);
                    holder.selectedIndexTv.setText(String.valueOf(bean.getSelectIndex()));
                    if(onItemClickListener != null){
                        // The listener gets the adapter's own list, not a copy, so later taps and
                        // reselect change what it holds.
                        onItemClickListener.onClick(selectedData);
                    }
                }
            }
        });
        // Both branches are needed because holders are recycled; without the else branch, a reused
        // view would keep an earlier item's highlight and number.
        if(bean.isSelect()){
            holder.videoIv.setBackgroundColor(selectColor);
            holder.selectedIndexTv.setVisibility(View.VISIBLE);
            holder.selectedIndexTv.setText(String.valueOf(bean.getSelectIndex()));
        }else{
            holder.videoIv.setBackgroundResource(0);
            holder.selectedIndexTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up after the
     * next notify.
     */
    public void setNewData(List<VideoEditBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView videoIv;
        TextView nameTv;
        TextView selectedIndexTv;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            videoIv =  itemView.findViewById(R.id.video_iv);
            nameTv =  itemView.findViewById(R.id.name_tv);
            selectedIndexTv = itemView.findViewById(R.id.selected_index_tv);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Resets every bean in the current data and empties the selection, then redraws all rows so
     * highlights and numbers disappear.
     */
    public void reselect(){
        selectedData.clear();
        for(VideoEditBean bean : data){
            bean.setSelectIndex(0);
            bean.setSelect(false);
        }
        notifyDataSetChanged();
    }

}
