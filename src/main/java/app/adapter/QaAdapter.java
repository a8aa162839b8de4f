/*
 * Shows question-and-answer pairs as recycled list rows, one QaInfo per row, with a divider under
 * every row except the last. getView inflates the row once, caches its three views in a holder
 * stored as the row's tag, and rebinds text and divider visibility on each call.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.QaInfo;

import java.util.List;

public class QaAdapter extends BaseAdapter {

    /**
     * Held by reference, so edits by the caller appear on the next layout pass.
     */
    List<QaInfo> qaList;

    public QaAdapter(List<QaInfo> qaList) {
        this.qaList = qaList;
    }

    @Override
    public int getCount() {
        return qaList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        QaHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mine_qa_lv_item,
                    viewGroup, false);

            holder = new QaHolder(view);
            view.setTag(holder);
        } else {
            holder = (QaHolder) view.getTag();
        }

        QaInfo qa = qaList.get(i);

        // A null entry leaves the recycled row's previous question, answer and divider state
        // unchanged.
        if (qa != null) {
            holder.questionText.setText(qa.question);
            holder.answerText.setText(qa.answer);
            // With 3 entries getCount is 3, so only row index 2 hides its divider; a single entry
            // has no divider at all.
            if (i == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    public static class QaHolder {
        public final TextView questionText;
        public final TextView answerText;
        public final View dividerView;

        public QaHolder(View view) {
            questionText = (TextView) view.findViewById(R.id.tv_question);
            answerText = (TextView) view.findViewById(R.id.tv_answer);
            dividerView = view.findViewById(R.id.view_line);
        }
    }
}
