/*
 * Binds pictures into the cells of a RecyclerView grid. Each cell loads its image from the picture
 * file's URL through the shared ImageLoader and is labelled with the source-language column. When
 * drawItCell is true the item count is one more than the list, and the position equal to the list
 * size becomes a pencil-icon draw-it cell. Clicks go from each holder to the single listener set
 * by setOnItemClickListener with the adapter position, so that listener must treat position ==
 * list size as the draw-it cell.
 */
package co.dalvario.android.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dalvario.android.Class.SquareImageView;
import co.dalvario.android.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;

import java.util.List;

/**
 * SolventRecyclerViewAdapter - the cells of the two-column staggered grids: each picture's image
 * and name. With drawItCell set, one more cell ends the grid: the draw-it entry.
 */
public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventRecyclerViewAdapter.PictureHolder> {

    private Context context;
    private List<ParseObject> pictures;
    /**
     * Fixed at construction; getItemCount and onBindViewHolder both rely on it to agree on the
     * extra position.
     */
    private boolean drawItCell;
    private ClickListener clickListener;
    private String language;

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    public SolventRecyclerViewAdapter(Context context, List<ParseObject> pictures, boolean drawItCell) {
        this.context = context;
        this.pictures = pictures;
        this.drawItCell = drawItCell;
        language = context.getResources().getString(R.string.sourceLanguage);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the held list itself, in shown order, so callers can map a clicked position back to
     * its object.
     */
    public List<ParseObject> getList() {
        return pictures;
    }

    /**
     * Shows another list of pictures in place of the current one.
     */
    public void swap(List<ParseObject> newPictures) {
        // The new list is kept by reference, and notifyDataSetChanged rebinds every cell because
        // no finer change is reported.
        pictures = newPictures;
        notifyDataSetChanged();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(context).inflate(R.layout.picture_item, parent, false);
        return new PictureHolder(cell);
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        // This is reachable only when drawItCell adds the extra position. For example, 3 pictures
        // give a count of 4, and position 3 lands here.
        if (position == pictures.size()) {
            // A recycled holder may still have an image load pending for an earlier picture;
            // cancelling it keeps that load from replacing the pencil icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.picture);
            holder.picture.setImageResource(android.R.drawable.ic_menu_edit);
            holder.name.setText(R.string.draw_it);
        } else {
            ParseObject picture = pictures.get(position);
            ImageLoader.getInstance().displayImage(picture.getParseFile("picture").getUrl(), holder.picture);
            holder.name.setText(picture.getString(language));
        }
    }

    @Override
    public int getItemCount() {
        return drawItCell ? pictures.size() + 1 : pictures.size();
    }

    class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SquareImageView picture;
        TextView name;

        PictureHolder(View cell) {
            super(cell);
            picture = (SquareImageView) cell.findViewById(R.id.pic_photo);
            name = (TextView) cell.findViewById(R.id.pic_name);
            cell.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped.
            if (clickListener != null) {
                // getAdapterPosition gives the position at click time, and RecyclerView reports
                // NO_POSITION if the item has left the adapter since layout.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
