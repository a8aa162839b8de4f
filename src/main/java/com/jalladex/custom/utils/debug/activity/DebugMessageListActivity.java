/*
 * Shows the static messages list in a ListView with an empty-state text. The list is process-wide
 * and outlives this activity. The adapter reads it on every count and row request instead of
 * copying it, and each row prints title, content and the other PushBean fields as one key=value
 * line.
 */
package com.jalladex.custom.utils.debug.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试：列出本次运行收到的推送消息（MyReceiver 收到后记在 messages 里，新的在前）
 */
public class DebugMessageListActivity extends BaseActivity {

    /**
     * Static, so entries stay until the process ends; position 0 is the first row shown.
     */
    public static final List<PushBean> messages = new ArrayList<PushBean>();

    private ListView messageListView;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug_message_list;
    }

    @Override
    protected void initView() {
        messageListView = (ListView) findViewById(R.id.lv_debug_message);
        emptyText = (TextView) findViewById(R.id.tv_debug_empty);
        // The empty text is shown automatically whenever the adapter count is 0.
        messageListView.setEmptyView(emptyText);
    }

    @Override
    protected void initData() {
        messageListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when none is recycled. Every text is set below, so a
                // reused row never keeps an old message.
                if (convertView == null) {
                    convertView = LayoutInflater.from(DebugMessageListActivity.this)
                            .inflate(R.layout.list_item_debug_message, parent, false);
                }
                PushBean bean = messages.get(position);
                ((TextView) convertView.findViewById(R.id.tv_debug_title)).setText(bean.title);
                ((TextView) convertView.findViewById(R.id.tv_debug_content)).setText(bean.content);
                ((TextView) convertView.findViewById(R.id.tv_debug_extra)).setText("type=" + bean.type
                        + " url=" + bean.url + " cinema_all=" + bean.cinema_all
                        + " cinema_include=" + bean.cinema_include + " movie_id=" + bean.movie_id
                        + " start_time=" + bean.start_time);
                return convertView;
            }
        });
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("推送消息");
    }
}
