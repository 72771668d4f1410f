/*
 * Binds a list of maps to RecyclerView rows, one row per map. onCreateViewHolder inflates
 * item_assure_layout, and the holder caches its title and description views. onBindViewHolder then
 * writes the map's "title" value and, unless flag is 1, its "description" value.
 */
package com.qh.qh2298.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class ProductServiceAssureAdapter extends RecyclerView.Adapter<ProductServiceAssureAdapter.MyServiceViewHolder> {
    private Context context;
    private List<Map<String, String>> listSafe;
    /**
     * Set once by the constructor; the value 1 leaves the description view untouched on bind.
     */
    private int flag;

    //服务保障列表构造函数
    public ProductServiceAssureAdapter(Context context, List<Map<String, String>> datas, int flag) {
        this.context = context;
        this.listSafe = datas;
        this.flag = flag;

    }

    //RecyclerView绑定数据
    @Override
    public void onBindViewHolder(@NonNull final MyServiceViewHolder holder, int position) {
        //赋值
        holder.title.setText(listSafe.get(position).get("title"));
        // When flag is 1, the description keeps whatever text the layout or an earlier bind left
        // in it.
        if (flag != 1) {
            holder.description.setText(listSafe.get(position).get("description"));
        }
    }

    //数据的长度
    @Override
    public int getItemCount() {
        return listSafe.size();
    }

    //RecyclerView创建视图
    @NonNull
    @Override
    public MyServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes from the XML are not applied to the
        // inflated row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_assure_layout, null);
        return new MyServiceViewHolder(view);
    }

    //自定义RecyclerView.Holder
    class MyServiceViewHolder extends RecyclerView.ViewHolder { //自定义一个ViewHolder

        private TextView title;
        private TextView description;

        MyServiceViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }

}
