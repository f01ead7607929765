/*
 * Shows each user's FIO and birth date in the platform two-line list item and reports taps to an
 * AdapterView.OnItemClickListener, passing null as parent, the holder's current position and the
 * user's PatientId as id.
 */
package ru.jalnezo.simedpatientcommon.profile.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalnezo.simedpatientcommon.core.entities.UserDataModel;

public class SelectUserAdapter extends RecyclerView.Adapter<SelectUserAdapter.Holder> {
    private final List<UserDataModel> users;
    private AdapterView.OnItemClickListener itemClickListener;

    public SelectUserAdapter(List<UserDataModel> users) {
        // The list is held as given, so after changing it the caller must notify the adapter for
        // rows to update.
        this.users = users;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserDataModel user = users.get(position);
        holder.fio.setText(user.FIO());
        holder.birthdate.setText(user.Birthdate);
        // The listener is read at tap time, so it may be set after binding; getAdapterPosition can
        // be -1 (NO_POSITION) while the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, v, holder.getAdapterPosition(), user.PatientId);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView fio;
        final TextView birthdate;

        Holder(View view) {
            super(view);
            // text1 and text2 are the two text views of simple_list_item_2.
            fio = view.findViewById(android.R.id.text1);
            birthdate = view.findViewById(android.R.id.text2);
        }
    }
}
