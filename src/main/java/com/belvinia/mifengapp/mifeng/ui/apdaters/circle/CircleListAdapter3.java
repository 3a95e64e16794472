/*
 * Shows a list of circles in a RecyclerView, one row per entry, with a rounded avatar loaded
 * through the shared ImageLoader and the circle's name. A tap on a row hands that row's circle to
 * the registered CircleSelectListener. The list given to the constructor is kept by reference and
 * read by getItemCount and onBindViewHolder, so later changes to it appear only after the caller
 * notifies the adapter. Rows reuse the discover_item_tab_msg layout, and the view holder hides its
 * content text, bottom line and add button once, when the holder is created.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.circle;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleListAdapter3 extends RecyclerView.Adapter<CircleListAdapter3.CircleViewHolder> {

    /**
     * The constructor overwrites this with its argument, so the row count is always the size of
     * the caller's list.
     */
    private List<Circle> circles=new ArrayList<>();
    private Context context;
    private DisplayImageOptions imageOptions;
    CircleSelectListener listener;


    public CircleListAdapter3(Context context, List<Circle> circles) {

        this.circles=circles;
        this.context=context;
        // Rounded display options are built once per adapter, with the corner size taken from a
        // dimension resource, and reused for every bound row.
        imageOptions= AppUtils.roundedDisplayOptions(context.getResources().getDimensionPixelSize(R.dimen.voice_tip_volume_width));
    }

    public void setListener(CircleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.discover_item_tab_msg,viewGroup,false);
        return new CircleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CircleViewHolder holder, int i) {
        final Circle circle=circles.get(i);
        // A row without a mobile image first cancels any pending load on the recycled ImageView,
        // so an earlier row's picture cannot arrive after the placeholder is set.
        if(circle.getMobileImage()!=null){
            ImageLoader.getInstance().displayImage(circle.getMobileImage().getUrl(),holder.avatar,imageOptions);
        }else {
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.circle_normal);
        }
        holder.title.setText(circle.getCircleName());
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The listener field is read at click time, not at bind time, so setListener must have
        // been called before a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCircleSelected(circle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    class CircleViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private View itemView;
        private View bottomLine;
        private TextView title;
        private TextView content;
        private TextView addButton;


        public CircleViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            avatar= (ImageView) itemView.findViewById(R.id.avater);
            title= (TextView) itemView.findViewById(R.id.title);
            // Styling is fixed once per holder because onBindViewHolder only sets the avatar and
            // title text. Both the paint's fake bold and the typeface are reset to normal weight.
            title.getPaint().setFakeBoldText(false);
            title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            content= (TextView) itemView.findViewById(R.id.content);
            addButton= (TextView) itemView.findViewById(R.id.add);
            addButton.setText(R.string.banned);
            bottomLine= itemView.findViewById(R.id.line);
            content.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            addButton.setBackgroundResource(R.drawable.tip_gery_corner);
            addButton.setVisibility(View.GONE);

        }
    }

    public interface CircleSelectListener {
        void onCircleSelected(Circle circle);
    }

}
