/*
 * Sizes and fills the tiles of a RecyclerView grid, one tile per EnxStream, and puts each stream's
 * player view in its tile. onCreateViewHolder inflates every tile at the full mWidth by mHeight.
 * onBindViewHolder then works out the inner rlMain size from the list size, the item's position
 * and the current orientation, and moves the stream's EnxPlayerView into the tile. The list is
 * held by reference, so setItems changes what getItemCount and the sizing read. In leader view the
 * size comes from setListItemWidth and setListItemHeight; both default to 0, so tiles are 0 by 0
 * until they are set.
 */
package renbetix.Controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.enablex.renbetix.R;

import java.util.List;

public class EnxRecyclerViewAdapter extends RecyclerView.Adapter<EnxRecyclerViewAdapter.ViewHolder> {

    private List<EnxStream> mValues;
    private Context mContext;
    /**
     * Total area in pixels that is split among the tiles; also the size given to each inflated
     * item.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Set only by the five-argument constructor; when true, every tile uses listItemWidth and
     * listItemHeight instead of the grid split.
     */
    private boolean isLeaderView;
    private int listItemHeight;
    private int listItemWidth;

    /**
     * Leaves isLeaderView false, so tiles use the grid split.
     */
    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> values, int height, int width) {
        mValues = values;
        mContext = context;
        mHeight = height;
        mWidth = width;
    }

    protected EnxRecyclerViewAdapter(Context context, List<EnxStream> values, int height, int width, boolean isLeaderView) {
        mValues = values;
        mContext = context;
        mHeight = height;
        mWidth = width;
        this.isLeaderView = isLeaderView;
    }

    /**
     * Caches the tile's views: userName shows the stream name, relativeLayout hosts the player,
     * and rlMain is resized on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public RelativeLayout relativeLayout;
        public RelativeLayout rlMain;

        public ViewHolder(View v) {
            super(v);
            userName = v.findViewById(R.id.user_name);
            relativeLayout = v.findViewById(R.id.imageView);
            rlMain = v.findViewById(R.id.rlMain);
        }

    }

    @Override
    public EnxRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.recycler_view_item, parent, false);

        // The view is inflated with the parent but not attached, so it gets layout params
        // generated by the RecyclerView; that is why this cast holds.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.height = mHeight;
        layoutParams.width = mWidth;
        view.setLayoutParams(layoutParams);
        return new EnxRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EnxRecyclerViewAdapter.ViewHolder holder, int position) {
        int height = 0;
        int width = 0;
        // Any orientation but portrait uses the landscape layout below.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLeaderView) {
                width = listItemWidth;
                height = listItemHeight;
            } else {
                // Portrait stacks tiles vertically: one stream fills the area, and two streams
                // each take the full width and half the height.
                if (mValues.size() == 1) {
                    width = mWidth;
                    height = mHeight;
                } else if (mValues.size() == 2) {
                    width = mWidth;
                    height = mHeight / 2;
                } else if (mValues.size() > 2 && mValues.size() <= 10) {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 2;
                        height = mHeight / (mValues.size() / 2);
                    } else {
                        if (position == mValues.size() - 1) {
                            width = mWidth;

                        } else {
                            width = mWidth / 2;
                        }
                        height = mHeight / ((mValues.size() / 2) + 1);
                    }
                } else if (mValues.size() > 10) {
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 2;
                        height = mHeight / 5;
                    } else {
                        if (position == mValues.size() - 1) {
                            width = mWidth;
                        } else {
                            width = mWidth / 2;
                        }
                        height = mHeight / 5;
                    }
                }
            }

        } else {
            if (isLeaderView) {

                width = listItemWidth;
                height = listItemHeight;
            } else {
                // Landscape swaps the axes: two streams sit side by side, and larger groups use
                // two rows with n/2 columns.
                if (mValues.size() == 1) {
                    width = mWidth;
                    height = mHeight;
                } else if (mValues.size() == 2) {
                    width = mWidth / 2;
                    height = mHeight;
                } else if (mValues.size() > 2 && mValues.size() <= 10) {
                    // For n=6, each tile is mWidth/3 by mHeight/2. For odd n=5, there are 5/2+1 =
                    // 3 columns, and the last tile takes the full height.
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / (mValues.size() / 2);
                        height = mHeight / 2;
                    } else {
                        if (position == mValues.size() - 1) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;
                        }
                        width = mWidth / ((mValues.size() / 2) + 1);
                    }
                } else if (mValues.size() > 10) {
                    // Above 10 streams the column width is fixed at mWidth/5, so five columns fit
                    // and the rest scroll.
                    if (mValues.size() % 2 == 0) {
                        width = mWidth / 5;
                        height = mHeight / 2;
                    } else {
                        if (position == mValues.size() - 1) {
                            height = mHeight;
                        } else {
                            height = mHeight / 2;

                        }
                        width = mWidth / 5;
                    }
                }
            }

        }

        // New params are built on each bind, so a recycled tile never keeps the size it had at an
        // earlier position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        holder.rlMain.setLayoutParams(layoutParams);

        try {

            // A null entry still gets its size but shows no name and no player.
            final EnxStream enxStream = mValues.get(position);
            if (enxStream == null) {
                return;
            }
            if (enxStream.getName() != null) {
                holder.userName.setText(enxStream.getName());
            }

            EnxPlayerView enxPlayerView = enxStream.mEnxPlayerView;
            // The id comes from parsing getId(). If it is not numeric, parseInt throws before the
            // tile is cleared, and the tile keeps what it showed before.
            enxPlayerView.setId(Integer.parseInt(enxStream.getId()));
            // A recycled tile may still hold another stream's player, so it is cleared. A view can
            // have only one parent, so the player is detached from its previous tile first. The
            // cast assumes that parent is a RelativeLayout; otherwise the exception lands in the
            // catch.
            holder.relativeLayout.removeAllViews();
            ViewGroup parent = (ViewGroup) enxPlayerView.getParent();
            if (parent == null) {
                enxPlayerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(enxPlayerView);
            } else {
                ((RelativeLayout) parent).removeView(enxPlayerView);
                enxPlayerView.setScalingType(EnxPlayerView.ScalingType.SCALE_ASPECT_FILL);
                holder.relativeLayout.addView(enxPlayerView);
            }
        }catch (Exception e){
            System.out.print("Error");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mValues != null) {
            return mValues.size();
        }
        return 0;
    }

    public void setListItemHeight(int listItemHeight) {
        this.listItemHeight = listItemHeight;
    }

    public void setListItemWidth(int listItemWidth) {
        this.listItemWidth = listItemWidth;
    }

    /**
     * Replaces the list reference only; it does not notify the RecyclerView.
     */
    protected void setItems(List<EnxStream> list){
        mValues = list;
    }

}
