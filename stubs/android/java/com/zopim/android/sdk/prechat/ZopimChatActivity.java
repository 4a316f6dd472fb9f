// Stand-in for com.zopim.android.sdk.prechat.ZopimChatActivity (Zopim chat SDK, which no registry
// serves): a plain chat screen. It shows who is chatting and lists the messages the visitor sends;
// there is no chat service behind it, so no agent answers. Needs a manifest entry.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    private LinearLayout messageList;
    private EditText messageInput;
    private String visitorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chat");

        VisitorInfo visitorInfo = ZopimChat.getVisitorInfo();
        visitorName = visitorInfo != null && visitorInfo.getName() != null ? visitorInfo.getName() : "Visitor";

        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView header = new TextView(this);
        header.setText(visitorInfo != null && visitorInfo.getEmail() != null
                ? "Chatting as " + visitorName + " (" + visitorInfo.getEmail() + ")"
                : "Chatting as " + visitorName);
        root.addView(header);

        ScrollView scrollView = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        messageInput = new EditText(this);
        messageInput.setHint("Type a message");
        inputRow.addView(messageInput, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(this);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        inputRow.addView(sendButton);
        root.addView(inputRow);

        setContentView(root);
    }

    /** Adds the typed message to the conversation, signed with the visitor's name. */
    private void sendMessage() {
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        TextView message = new TextView(this);
        message.setText(visitorName + ": " + text);
        messageList.addView(message);
        messageInput.setText("");
    }
}
