/*
 * RecyclerView adapter that shows each emergency contact's full name. For a primary contact, the
 * name is wrapped in the primary_contact format. A tap on a row is forwarded to the abstract
 * contactRowSelected, which users implement in an anonymous subclass. A null list is shown as
 * empty.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

/**
 * Adapter listing emergency contacts. Subclasses handle the selected row.
 */
public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference and never copied here, so when the data changes, a caller such as
     * CustomiseMessageFragment sets a new adapter.
     */
    private List<EmergencyContact> contacts;
    private final Context context;

    public EmergencyContactAdapter(List<EmergencyContact> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    /**
     * View holder with the contact's name and its clickable row
     */
    public static class EmergencyContactViewHolder extends RecyclerView.ViewHolder {

        // Custom views...
        private CustomFontTextView contactText;
        /**
         * Public so that the adapter can attach the tap listener to the whole row, not only to the
         * name text.
         */
        public FrameLayout contactRow;

        public EmergencyContactViewHolder(View view) {
            super(view);

            contactText = (CustomFontTextView) view.findViewById(R.id.contactText);
            contactRow = (FrameLayout) view.findViewById(R.id.contactRow);
        }
    }

    public abstract void contactRowSelected(EmergencyContact contact);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false, so RecyclerView adds the view itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customise_msg_contact_layout, parent, false);
        return new EmergencyContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates EmergencyContactViewHolder.
        // The listener is set again on every bind, so a recycled row reports the contact it
        // currently shows.
        final EmergencyContact contact = contacts.get(position);
        final EmergencyContactViewHolder contactViewHolder = (EmergencyContactViewHolder) holder;

        // The full name is first name, a space, then last name; for example, first A and last B
        // give "A B".
        if (contact.isPrimaryContact())
            contactViewHolder.contactText.setText(String.format(context.getString(R.string.primary_contact), contact.getFirstName() + " " + contact.getLastName()));
        else
            contactViewHolder.contactText.setText(contact.getFirstName() + " " + contact.getLastName());

        // Item onClick listener
        contactViewHolder.contactRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactRowSelected(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be created before any data arrives.
        return contacts == null ? 0 : contacts.size();
    }
}
