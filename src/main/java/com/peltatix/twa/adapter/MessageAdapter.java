/*
 * Shows messages as a list and marks each one as unread until its id appears in the seen-id list.
 * Tapping a row records its id in that shared list and in the "message" table, then opens the
 * details screen with a URL built from the message id. The adapter and every holder use the same
 * two list objects from the constructor, so an id added on click changes what later binds show.
 */
package com.peltatix.twa.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatix.twa.App;
import com.peltatix.twa.R;
import com.peltatix.twa.activity.MessageDeatilsActivity;
import com.peltatix.twa.bean.Message;
import com.peltatix.twa.utils.Url;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder>{
    /**
     * Both lists are stored by reference, so changes the caller makes to them show up in this
     * adapter once rows are rebound.
     */
    List<Message> dataList;
    List<String> alreadySee;

    public MessageAdapter(List<Message> dataList,List<String> alreadySee) {
        this.dataList = dataList;
        this.alreadySee = alreadySee;
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MessageAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_of_message,null),dataList,alreadySee);
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder viewHolder, int i) {
        Message message = dataList.get(i);
        viewHolder.tv_title.setText(message.getMsg_name());
        viewHolder.tv_time.setText(message.getInsert_time());
        // The unread marker is hidden when the message id is already in alreadySee (matched with
        // equals) and shown otherwise; INVISIBLE keeps its space in the layout.
        viewHolder.tag_unread.setVisibility(alreadySee.contains(message.getMsg_id())? View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;
        private View tag_unread;
        /**
         * The holder receives the lists themselves, so its click handler reads the row's current
         * item through getLayoutPosition instead of keeping a copy.
         */
        public ViewHolder(View itemView, final List<Message> dataList, final List<String> alreadySee) {
            super(itemView);
            tag_unread = itemView.findViewById(R.id.tag_unread);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap on an id records it; later taps on an id already in the
                    // list skip the database insert. The click does not notify the adapter, so the
                    // unread marker changes only when the row is next bound.
                    if(!alreadySee.contains(dataList.get(getLayoutPosition()).getMsg_id())){
                        alreadySee.add(dataList.get(getLayoutPosition()).getMsg_id());
                        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("message_id", dataList.get(getLayoutPosition()).getMsg_id());
                        database.insert("message", null, values);
                        database.close();
                    }
                    // The details screen gets isMessage true here, while topic cards open the same
                    // screen with false.
                    Intent intent = new Intent(v.getContext(), MessageDeatilsActivity.class);
                    intent.putExtra("isMessage",true);
                    intent.putExtra("url",Url.MESSAGE_DETAILS + "?msg_id="+dataList.get(getLayoutPosition()).getMsg_id());
                    intent.putExtra("title",dataList.get(getLayoutPosition()).getMsg_name());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

}
