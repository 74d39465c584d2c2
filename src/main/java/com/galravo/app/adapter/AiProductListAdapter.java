/*
 * Shows a list of product names in a RecyclerView followed by one extra footer row, or a single
 * placeholder row when the list is empty. getItemCount adds the footer, getItemViewType picks the
 * row kind from the position, onCreateViewHolder inflates a layout for that kind, and
 * onBindViewHolder either fills in the product text or sets the footer's text and spinner from
 * loadMoreStatus. The constructor keeps the caller's list by reference, so remove also shrinks the
 * caller's list. A tap on a product name is passed as the name string to the listener set with
 * setItemOperationListener.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class AiProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //正常, 加载更多，加载完成
    public static final int NORMAL = 0, LOADING = 1, DONE = 2;
    /**
     * Footer state; it starts at 0, which is NORMAL, until changeLoadMoreStatus is called.
     */
    private int loadMoreStatus;
    protected ItemOperationListener itemOperationListener;
    protected List<String> productNameList;
    private final Context mContext;
    protected LayoutInflater inflater;

    public AiProductListAdapter(Context context, List<String> productNameList) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one so getItemCount and getItemViewType always have
        // a list to read; the empty case then shows the placeholder row.
        this.productNameList = productNameList == null ? new ArrayList<>() : productNameList;
    }

    /**
     * @param status 改变FooterView状态
     */
    public void changeLoadMoreStatus(int status) {
        loadMoreStatus = status;
        // Rebinds every row so the footer picks up the new text and spinner visibility; only
        // footer holders read this field.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; with an empty list this single row becomes the placeholder
        // instead.
        return productNameList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 names the count is 4, so positions 0 to 2 are NORMAL and position 3 is
        // the LOADING footer; with no names the only row, position 0, is DONE.
        if (productNameList.isEmpty()) {
            return DONE;
        }
        if (position + 1 == getItemCount()) {
            return LOADING;
        }
        return NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).tvProductName.setText(productNameList.get(position));
        } else if (holder instanceof FootViewHolder) {
            // The switch reads the stored footer state, not the view type, so one footer holder
            // can show any of the three states.
            switch (loadMoreStatus) {
                case NORMAL:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((FootViewHolder) holder).tvFooter.setText("上拉加载更多");
                    break;
                case DONE:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((FootViewHolder) holder).tvFooter.setText("-已经到底了哦");
                    break;
                case LOADING:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                    ((FootViewHolder) holder).tvFooter.setText("正在加载...");
                    break;
                default:
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case NORMAL:
                return new ItemViewHolder(inflater.inflate(R.layout.listitem_ai_product,
                        viewGroup, false));
            case LOADING:
                return new FootViewHolder(inflater.inflate(R.layout.listitem_order_footer,
                        viewGroup, false));
            case DONE:
                return new EmptyViewHolder(inflater.inflate(R.layout.listitem_ai_order_empty,
                        viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * Removes from the shared list and animates just that row; the footer row shifts up with it,
     * or becomes the empty placeholder once the last product is gone.
     */
    public void remove(int position) {
        // Example: with one name the rows are the name at 0 and the footer at 1; after removal the
        // footer slides to 0, but its view type is now DONE, so notifyItemChanged(0) makes the
        // RecyclerView read it again as the placeholder.
        productNameList.remove(position);
        notifyItemRemoved(position);
        if (productNameList.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    /**
     * Non-static so the click handler can read the adapter's listener and product list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvProductName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView();
            initListener();
        }

        private void initListener() {
            tvProductName.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    if (itemOperationListener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update
                        // is pending, and the list may have shrunk since the row was bound, so the
                        // index is checked before reading the name.
                        if (position >= 0 && position < productNameList.size()) {
                            itemOperationListener.onClick(productNameList.get(position));
                        }

                    }
                }
            });
        }

        private void initView() {
            tvProductName = itemView.findViewById(R.id.tv_productName);
        }
    }

    /**
     * item操作监听
     */
    public interface ItemOperationListener {
        void onClick(String item);
    }

    /**
     * Static because it needs nothing from the adapter; its fields are set once from the footer
     * layout.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFooter;
        public ProgressBar progressbar;

        public FootViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            tvFooter = view.findViewById(R.id.tv_footer);
            progressbar = view.findViewById(R.id.progressbar);
        }
    }

    public void setItemOperationListener(ItemOperationListener itemOperationListener) {
        this.itemOperationListener = itemOperationListener;
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
