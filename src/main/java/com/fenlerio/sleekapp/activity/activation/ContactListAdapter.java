/*
 * Feeds a RecyclerView with one row per emergency contact followed by a single trailing row for
 * nominating a new contact. The constructor appends a placeholder contact to the given list,
 * getItemViewType treats the last position as the nominate row, and onCreateViewHolder inflates
 * the matching layout for each type. onBindViewHolder wires row taps, delete taps and nominate
 * taps to three abstract callbacks, so a concrete subclass decides what each action does.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

/**
 * Subclasses must implement the three callbacks below; after construction the adapter itself never
 * changes the list.
 */
public abstract class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the two
     * values only need to differ.
     */
    private final int contactViewType = 1;
    private final int nominateViewType = 0;
    private List<EmergencyContact> contacts;

    public ContactListAdapter(List<EmergencyContact> contacts, Context context){
        // The list is kept by reference and the placeholder is added to it directly, so the
        // caller's list grows by one item as well.
        this.contacts = contacts;
        // Trailing placeholder item is rendered as the nominate-contact row
        this.contacts.add(new EmergencyContact());
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled below.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == contactViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sos_contact_layout, parent, false);
            viewHolder = new ContactViewHolder(view);
        }else if (viewType == nominateViewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nominate_contact_layout, parent, false);
            viewHolder = new NominateViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two real contacts the list holds three items, so positions 0 and 1 are
        // contact rows and position 2 is the nominate row; a list holding only the placeholder
        // yields just the nominate row.
        return position == contacts.size() - 1 ? nominateViewType : contactViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The contact is read before the type check, so for the nominate row it is the empty
        // placeholder and goes unused.
        final EmergencyContact contact = contacts.get(position);
        if (holder instanceof ContactViewHolder) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            // Primary contacts get their full name inserted into the primary_contact format
            // string; others show the plain first and last name.
            if (contact.isPrimaryContact()){
                contactViewHolder.contactText.setText(String.format(context.getString(R.string.primary_contact), contact.getFirstName()+" "+contact.getLastName()));
            }else {
                contactViewHolder.contactText.setText(contact.getFirstName() + " " + contact.getLastName());
            }

            contactViewHolder.contactRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contactRowSelected(contact);
                }
            });

            contactViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time through getAdapterPosition, so it
                    // reflects the row's current place in the adapter rather than the position it
                    // was bound at.
                    deleteButtonClicked(holder.getAdapterPosition(), contact);
                }
            });
        } else if (holder instanceof NominateViewHolder){
            NominateViewHolder nominateViewHolder = (NominateViewHolder) holder;
            nominateViewHolder.nominateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nominateContactRowSelected(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder, so this is one more than the number of real contacts.
        return this.contacts == null ? 0 : contacts.size();
    }

    public abstract void contactRowSelected(EmergencyContact contact);

    public abstract void nominateContactRowSelected(int position);

    public abstract void deleteButtonClicked(int position, EmergencyContact contact);

    /**
     * Holds the name text, the tappable row and the delete button of one sos_contact_layout row.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder{
        private CustomFontTextView contactText;
        public FrameLayout contactRow, deleteButton;
        public ContactViewHolder(View itemView) {
            super(itemView);
            contactText = (CustomFontTextView) itemView.findViewById(R.id.contactText);
            contactRow = (FrameLayout) itemView.findViewById(R.id.contactRow);
            deleteButton = (FrameLayout) itemView.findViewById(R.id.deleteButton);
        }
    }

    /**
     * Holds only the tappable row of the nominate_contact_layout row.
     */
    public static class NominateViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout nominateRow;
        public NominateViewHolder(View itemView) {
            super(itemView);
            nominateRow = (LinearLayout) itemView.findViewById(R.id.nominateContactRow);
        }
    }
}
