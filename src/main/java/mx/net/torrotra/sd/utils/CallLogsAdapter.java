/*
 * Shows call log entries in a RecyclerView and narrows them by call type through Filterable. The
 * adapter keeps a full list and a filtered list, and starts with both fields pointing to the same
 * list. Binding, item count and click callbacks all read the filtered list, while filtering always
 * starts from the full list. publishResults swaps in the new filtered list and redraws, and a row
 * click passes its CallLogItem to the listener given at construction.
 */
package mx.net.torrotra.sd.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.net.torrotra.sd.R;
import mx.net.torrotra.sd.items.CallLogItem;

import static mx.net.torrotra.sd.utils.Constants.MISSED;
import static mx.net.torrotra.sd.utils.Constants.PLACED;
import static mx.net.torrotra.sd.utils.Constants.RECEIVED;

public class CallLogsAdapter extends RecyclerView.Adapter<CallLogsAdapter.MyViewHolder> implements Filterable {
    private Context context;
    /**
     * The caller's list is held by reference, so the caller's later changes appear after the next
     * filter or refresh.
     */
    private List<CallLogItem> callLogList;
    /**
     * Points to callLogList while no filter is active, otherwise to a new list built by the
     * filter.
     */
    private List<CallLogItem> callLogListFiltered;
    private CallLogsAdapterListener listener;

    public CallLogsAdapter(Context context, List<CallLogItem> callLogList, CallLogsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.callLogList = callLogList;
        this.callLogListFiltered = this.callLogList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, phone, date;
        public ImageView icon;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
            date = view.findViewById(R.id.date);
            icon = view.findViewById(R.id.icon_type);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send selected call log in callback
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the adapter is being updated. The position indexes
                    // the filtered list because that is the list that was bound.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onCallLogSelected(callLogListFiltered.get(position));
                    }
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_call_log, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CallLogItem callLogItem = callLogListFiltered.get(position);

        holder.name.setText(callLogItem.getName());
        holder.phone.setText(callLogItem.getPhoneNumber());

        // The text is shown with every T turned into a space and everything from the first dot
        // onward removed, e.g. "dateThh:mm:ss.fff" becomes "date hh:mm:ss". Text without a dot
        // keeps all its characters.
        String time = callLogItem.getTime().replace("T", " ");
        String modifiedEnd = time.indexOf(".") < 0 ? time : time.replace(time.subSequence(time.indexOf("."), time.length()), "");
        holder.date.setText(modifiedEnd);

        String type = callLogItem.getType();
        // Only the three Constants log types set an icon, and any other type leaves the icon's
        // background as it was. A null type throws NullPointerException in this string switch.
        switch (type) {
            case MISSED:
                holder.icon.setBackgroundResource(R.drawable.ic_call_missed);
                break;
            case RECEIVED:
                holder.icon.setBackgroundResource(R.drawable.ic_call_received);
                break;
            case PLACED:
                holder.icon.setBackgroundResource(R.drawable.ic_call_made);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return callLogListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<CallLogItem> result;

                if (charString.isEmpty()) {
                    result = callLogList;
                } else {
                    List<CallLogItem> filteredList = new ArrayList<>();
                    for (CallLogItem row : callLogList) {

                        // match on the call log type
                        if (row.getType().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Runs on the UI thread. The unchecked cast holds because performFiltering stores
                // a List<CallLogItem> in every case.
                callLogListFiltered = (List<CallLogItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface CallLogsAdapterListener {
        public void onCallLogSelected(CallLogItem callLogItem);
    }
}
