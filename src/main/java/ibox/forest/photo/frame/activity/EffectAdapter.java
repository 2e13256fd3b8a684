package ibox.forest.photo.frame.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The effect list of the edit screen: one named item per effect. A tap on an item tells both
 * listeners its position and shows it as selected.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    /**
     * Required: called on every tap without a null check.
     */
    public interface EffectChangeListener {
        void onEffectChanged(int position);
    }

    /**
     * Optional: set later through setSelectListener, and skipped while null.
     */
    public interface EffectSelectListener {
        void onEffectSelected(int position);
    }

    private final String[] items;
    private final EffectChangeListener changeListener;
    private EffectSelectListener selectListener;
    private final int selectedColorId;
    private final int textColorId;
    private final int itemWidth;
    /**
     * -1 while no item is highlighted; otherwise the last tapped position.
     */
    private int selectedPosition;

    /**
     * @param selectedColorId colour resource behind the selected item
     * @param textColorId     colour resource of the item names
     * @param itemWidth       width of each item, in pixels
     * @param selectFirst     whether the first item shows as selected before any tap
     */
    public EffectAdapter(String[] items, EffectChangeListener changeListener, int selectedColorId,
                         int textColorId, int itemWidth, boolean selectFirst) {
        this.items = items;
        this.changeListener = changeListener;
        this.selectedColorId = selectedColorId;
        this.textColorId = textColorId;
        this.itemWidth = itemWidth;
        this.selectedPosition = selectFirst ? 0 : -1;
    }

    public void setSelectListener(EffectSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is a bare TextView, so onBindViewHolder casts itemView back to one.
        TextView name = new TextView(parent.getContext());
        name.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        name.setGravity(Gravity.CENTER);
        name.setTextColor(parent.getResources().getColor(textColorId));
        return new EffectHolder(name);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, final int position) {
        TextView name = (TextView) holder.itemView;
        name.setText(items[position]);
        name.setBackgroundColor(position == selectedPosition
                ? name.getResources().getColor(selectedColorId) : Color.TRANSPARENT);
        // The listener keeps the position it was bound with. notifyDataSetChanged rebinds every
        // item, so positions and highlights stay current.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is recorded before the calls out, so the listeners and the rebind
                // see the new position.
                selectedPosition = position;
                changeListener.onEffectChanged(position);
                if (selectListener != null) {
                    selectListener.onEffectSelected(position);
                }
                // Rebinding all items clears the old highlight and draws the new one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        EffectHolder(View itemView) {
            super(itemView);
        }
    }
}
