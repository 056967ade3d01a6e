/*
 * Shows saved addresses as rows of formatted address text, each with a delete icon that is visible
 * only while isDelete is set. Tapping a row forwards the view and position to the
 * ItemClickListener. Tapping the icon opens a confirmation dialog; confirming runs removeItem,
 * which deletes the entry from the list and from Preference storage, refreshes the rows and then
 * calls DeleteListener. The adapter removes from the same list object the caller passed in, so the
 * caller's list shrinks as well.
 */
package valbedor.weather.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.ViewHolder> {
    private Context context;
    private ArrayList<Address> arrAddress = new ArrayList<>();
    /**
     * Checked on every bind to decide the delete icon's visibility; removeItem sets it to true, so
     * rebound rows keep showing the icon.
     */
    private boolean isDelete;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    public AdapterMyLocation(Context context, ArrayList<Address> arrAddress, boolean isDelete,
                             ItemClickListener itemClickListener, DeleteListener deleteListener) {
        this.context = context;
        this.arrAddress = arrAddress;
        this.isDelete = isDelete;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvInfoLocation;
        private ImageView ivDelete;
        private LinearLayout llMyLocation;

        public ViewHolder(View view) {
            super(view);
            tvInfoLocation = (TextView) view.findViewById(R.id.tvInfoLocation);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            llMyLocation = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        holder.tvInfoLocation.setText(arrAddress.get(position).getFormatted_address());
        if (isDelete == true) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the position captured at bind time. removeItem's range refresh
                // rebinds the later rows, so they capture their shifted positions.
                showDialog(position);
            }
        });

        holder.llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter always passes false as the third argument.
                itemClickListener.onClick(v, position, false);
            }
        });
    }

    private void showDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        // Only the positive button changes anything; the negative handler is empty, so Cancel just
        // closes the dialog.
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeItem(position);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void removeItem(int position) {
        isDelete = true;
        // The entry is removed first so that getItemCount already reports the new size when the
        // notify calls run. Example: with four rows and position 1, the list drops to three, row 1
        // is removed, and notifyItemRangeChanged(1, 3) rebinds the rows from index 1 on.
        arrAddress.remove(position);
        // Storage is cleared at the same index, so the stored addresses must stay in the same
        // order as arrAddress.
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, arrAddress.size());
        deleteListener.onDelete();
    }

    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

    /**
     * Called after a confirmed removal has already updated both the list and storage.
     */
    public interface DeleteListener {
        void onDelete();
    }
}
