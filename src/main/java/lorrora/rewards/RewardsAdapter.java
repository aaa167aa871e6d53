/*
 * Binds each Reward in the list to an item_reward row held by a RewardViewHolder, which looks up
 * the row's four views once when it is created. onBindViewHolder then fills all four for the
 * position, icon included, so a recycled row keeps nothing from its previous reward.
 */
package lorrora.rewards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrinex.cash.R;

import lorrora.model.Reward;

import java.util.ArrayList;

/**
 * One item_reward row per reward: icon by type, title, amount with currency, and points. Clicks
 * are handled by RewardsFragment's touch listener.
 */
public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    private Context context;
    /**
     * Stored by reference; the row count follows the list's current size, and changes show only
     * after a notify call on the adapter.
     */
    private ArrayList<Reward> rewards;

    public RewardsAdapter(Context context, ArrayList<Reward> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView amountView;
        TextView pointsView;

        public RewardViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.icon);
            titleView = (TextView) v.findViewById(R.id.title);
            amountView = (TextView) v.findViewById(R.id.amount);
            pointsView = (TextView) v.findViewById(R.id.points);
        }
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView adds
        // the row itself.
        return new RewardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        Reward reward = rewards.get(position);
        holder.titleView.setText(reward.getTitle());
        // With currency "USD" and amount 10 the row reads "USD 10"; 500 points read "500 Coins".
        holder.amountView.setText(reward.getCurrency() + " " + reward.getAmount());
        holder.pointsView.setText(reward.getPoints() + " Coins");
        // The same icons as the redeem dialog uses per type.
        switch (reward.getType()) {
            case 1:
                holder.iconView.setImageResource(R.drawable.paypal);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.icon_bitcoins);
                break;
            case 5:
                holder.iconView.setImageResource(R.drawable.gp2);
                break;
            case 3:
            case 4:
            case 6:
                holder.iconView.setImageResource(R.drawable.amazon);
                break;
            default:
                // Every type outside 1 to 6 gets the placeholder, so a reused row never keeps the
                // previous icon.
                holder.iconView.setImageResource(R.drawable.placeholder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return rewards.size();
    }
}
