/*
 * Binds a list of geocoded addresses to a ListView, one row per Address showing its formatted
 * address. Rows are inflated only when no recycled view is offered, and their views are kept in a
 * holder stored in the row's tag. Every bind sets a fresh click listener on the row layout that
 * calls the ItemClickListener with the tapped view and that row's position.
 */
package valbedor.weather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Search results, one formatted address a row. A tap on a row reports the row view
 * (ll_item_search) and its position to the ItemClickListener.
 */
public class AdapterSearch extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so a change made by the caller shows once the adapter is told to refresh.
     */
    private ArrayList<Address> arrAddress;
    private ItemClickListener itemClickListener;

    public AdapterSearch(Context context, ArrayList<Address> arrAddress, ItemClickListener itemClickListener) {
        this.mContext = context;
        this.arrAddress = arrAddress;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return arrAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row and not the address.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_location, parent, false);
            holder = new ViewHolder();
            holder.llItemSearch = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_item_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAddress.setText(arrAddress.get(position).getFormatted_address());
        // Replaced on every bind, so a recycled row reports its current position, not the one it
        // was inflated for.
        holder.llItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onClick(view, position, false);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout llItemSearch;
        TextView tvAddress;
    }
}
