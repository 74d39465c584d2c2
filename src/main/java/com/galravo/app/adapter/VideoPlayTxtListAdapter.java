/*
 * Shows a video's phases as a list of titles and reports the start time of the tapped phase. The
 * constructor takes the video's BigPhase list, and parsePhases turns it into two parallel lists,
 * titles and start times, where index i of one matches index i of the other. Binding writes title
 * i and colors it by whether i equals selectedPosition. A tap passes start time i to the listener,
 * then marks that row selected and rebinds all rows so only that row is highlighted.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.BigPhase;
import com.galravo.base.constant.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * desc    : 视频回放切换标题列表
 */
public class VideoPlayTxtListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private final List<String> phaseTitleList = new ArrayList<>();
    private final List<Integer> phaseStartTimeList = new ArrayList<>();
    private final List<BigPhase> bigPhaseList;
    /**
     * Indexes the parsed lists, not bigPhaseList; row 0 is highlighted until the first tap.
     */
    private int selectedPosition = 0;//当前选中的
    private ItemOperationListener mItemOperationListener;


    public VideoPlayTxtListAdapter(Context context, Video video) {
        this.mContext = context;
        // The video and its phase list are read here, so both must be non-null; parsing happens
        // only here, so later changes to that list do not reach the rows.
        this.bigPhaseList = video.getBigPhaseList();
        parsePhases();
    }

    /**
     * 解析数据
     */
    private void parsePhases() {
        // The first phase is kept whatever its begin time, while later phases are kept only with a
        // begin time above 0, and null entries are skipped. Example: begin times 0, 0, 30, 90 keep
        // the phases at indexes 0, 2 and 3, giving three rows with start times 0, 30 and 90.
        for (int i = 0; i < bigPhaseList.size(); i++) {
            BigPhase bigPhase = bigPhaseList.get(i);
            if (bigPhase != null) {
                if (i == 0) {
                    phaseTitleList.add(bigPhase.getBigPhaseName());
                    phaseStartTimeList.add(bigPhase.getBigPhaseBeginTime());
                } else {
                    if (bigPhase.getBigPhaseBeginTime() > 0) {
                        phaseTitleList.add(bigPhase.getBigPhaseName());
                        phaseStartTimeList.add(bigPhase.getBigPhaseBeginTime());
                    }
                }
            }
        }
    }


    @Override
    public int getItemCount() {

        // Counts parsed phases only, so it can be smaller than bigPhaseList.
        return phaseTitleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {

            ((ItemViewHolder) viewHolder).tvAiResult.setText(phaseTitleList.get(position));
            ((ItemViewHolder) viewHolder).tvAiResult.setTextColor(selectedPosition == position ?
                    mContext.getResources().getColor(R.color.color10) :
                    mContext.getResources().getColor(com.galravo.asr.R.color.white));

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listitem_videoplay_navigation, viewGroup, false);
        return new ItemViewHolder(inflate);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAiResult;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView();
            initListener(itemView);
        }

        private void initListener(View itemView) {
            itemView.setEnabled(false);
            tvAiResult.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    if (mItemOperationListener != null) {
                        int position = getAdapterPosition();

                        // NO_POSITION (-1) during a pending update fails this check, so no
                        // callback fires and the selection stays as it was.
                        if (position >= 0 && position < phaseStartTimeList.size()) {
                            // The listener runs before the selection changes; the full rebind that
                            // follows recolors both the previously selected and the newly selected
                            // rows.
                            mItemOperationListener.onClick(phaseStartTimeList.get(position));
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        private void initView() {
            tvAiResult = itemView.findViewById(R.id.tv_aiResult);
        }
    }

    public void setItemOperationListener(ItemOperationListener itemOperationListener) {
        this.mItemOperationListener = itemOperationListener;
    }

    /**
     * item点击监听
     */
    @FunctionalInterface
    public interface ItemOperationListener {
        void onClick(int phaseStartTime);
    }
}
