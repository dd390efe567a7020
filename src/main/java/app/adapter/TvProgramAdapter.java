/*
 * Shows a TV guide as one flat list of programs grouped under sticky channel headers. loadPrograms
 * flattens the channels into programs, records each channel's index as its order, links each
 * program back to its channel and inserts null placeholder slots that render the shared header
 * view. The sticky-header methods key off that order: consecutive programs of one channel share a
 * header id and show the channel logo, while placeholders get id -1 and an empty header. Thumbnail
 * loads report success to the HeaderInvalidator so headers are redrawn, and taps pass the
 * program's details and title to the ProgramClickListener.
 */
package app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Program;
import com.pelrolor.model.TvProgram;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.ui.holder.EmptyHeaderViewHolder;
import app.ui.holder.HeaderViewHolder;
import app.ui.holder.SummaryHolder;
import app.ui.holder.TvHeaderViewHolder;
import listener.ProgramClickListener;
import stickyheaders.HeaderInvalidator;
import stickyheaders.StickyHeaderAdapter;

public class TvProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter, View.OnClickListener {

    /**
     * The same positions index both the rows and the sticky headers.
     */
    private List<Program> programs = new ArrayList<>();

    private FragmentActivity activity;

    private Picasso picasso;

    private View headerView;

    private ProgramClickListener listener;
    /**
     * Must be set with setHeaderInvalidator before any thumbnail finishes loading, since the image
     * callback uses it without a null check.
     */
    private HeaderInvalidator headerInvalidator;

     public TvProgramAdapter(FragmentActivity activit, ProgramClickListener listen) {
        activity = activit;
        listener = listen;
        picasso = MorandiniApplication.getInstance().getPicasso();

        loadPrograms(MorandiniApplication.getInstance().getDataBaseManager().getTvPrograms());
    }

    /**
     * The channel's list index becomes its order, which getHeaderId returns. A failure while
     * linking or adding one program is logged and skipped so the rest of the channel still loads;
     * a channel without programs adds nothing.
     */
    private void addProgramsOfChannel(List<TvProgram> channels, int tvChannelIndex) {

           TvProgram tvChannel = channels.get(tvChannelIndex);
           tvChannel.setOrder(tvChannelIndex);

           for (Program program : tvChannel.getPrograms()) {
               try {
                   program.setParent(tvChannel);
                   programs.add(program);
               }catch(Throwable exception){
                   Log.e("Throwable",exception.toString());
               }
           }
    }

    private void bindHeader(HeaderViewHolder viewHolder) {
        if (headerView != null) {
            viewHolder.attachView(headerView);
        }
    }

    private String formatTime(Program program) {
        // Keeps hours and minutes: "20:30:00" gives "20:30", and a value without a colon gives an
        // empty string.
        String[] array = program.getTime().split(":");

        if (array.length >= 2) {
            return array[0] + ":" + array[1];
        }

        return "";
    }

    // null entries at slots 4 and 15 are placeholders (view type 3)
    private void loadPrograms(List<TvProgram> channels) {
         // Clearing first makes updatePrograms replace the rows rather than append to them.
         programs.clear();
         // i counts loop turns, not list positions, and j counts channels, so placeholders fall
         // between channels. Turns 0 to 3 add channels 0 to 3, turn 4 adds a null, turns 5 to 14
         // add channels 4 to 13, turn 15 adds a null, and later channels follow. The loop ends
         // once every channel is added, so four channels give no placeholder and fourteen give
         // only the first.
         for (int i = 0, j = 0; j < channels.size (); ++i) {
             if (i == 4 || i == 15) {
                 programs.add(null);
             }else{
                 addProgramsOfChannel(channels, j);
                 ++j;
          }

       }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        RecyclerView.ViewHolder viewHolder;
        // Null positions get the empty header layout, so placeholder rows show no channel logo.
        if (programs.get(position) != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_program_header, parent, false);
            viewHolder = new TvHeaderViewHolder(view);
        }else{
             View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_tv_program_header, parent, false);
             viewHolder = new EmptyHeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public long getHeaderId(int position) {
        long id;
        if(programs.get(position) != null) {
           // The channel order, so all programs of one channel share one id and therefore one
           // sticky header.
           id = programs.get(position).getParent().getOrder();
        }else{
           id = -1;
        }
        return id;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void updatePrograms(ArrayList<TvProgram> channels) {
        loadPrograms(channels);
        notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if(programs.get(pos) != null){
           Program program = programs.get(pos);
           ImageView logo = ((TvHeaderViewHolder) viewHolder).getPhoto();
           // Only non-null positions reach here, and for those onCreateHeaderViewHolder built a
           // TvHeaderViewHolder, so the cast holds.
           picasso.load(program.getParent().getLogo()).placeholder(R.drawable.default_image).into(logo);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows (type 3) are HeaderViewHolders and receive the header view; every other
        // row is a program row.
        if (holder instanceof HeaderViewHolder) {
               bindHeader((HeaderViewHolder) holder);
        } else {
               Program program = programs.get(position);
               SummaryHolder viewHolder = (SummaryHolder) holder;
               viewHolder.getTitleText().setText(formatSubtitle(program));
               viewHolder.getHeaderText().setText(program.getTitle());
               viewHolder.getSubtitleText().setText(program.getSubtitle());
               // Each successful thumbnail load triggers a header invalidation through the
               // callback.
               picasso.load(program.getImage()).placeholder(R.drawable.default_image).fit().centerCrop().into(viewHolder.getThumbnail(), createImageCallback());
               viewHolder.getContainer().setOnClickListener(this);
               // Packs details and title into one tag with a '*' separator for onClick to split.
               viewHolder.getContainer().setTag(program.getDetails() + "*" + program.getTitle());
        }

    }

    @Override
    public void onClick(View v) {
        // The split is at the first '*': everything before it goes out as details, and everything
        // after it, including any further stars, as the title.
        String tag = v.getTag().toString();
        int posStar = tag.indexOf("*");
        listener.onProgramClick(tag.substring(0, posStar), tag.substring(posStar + 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType != 3) {
            // Every type other than the placeholder gets the program row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_program_item, parent, false);
            viewHolder = new SummaryHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_time_margin, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        int id;
        if (programs.get(position) == null) {
           id = 3;
        }else{
           id = 1;
        }
        return id;
    }

    /**
     * Load errors are ignored; only a successfully loaded image invalidates the headers.
     */
    @NonNull
    private Callback createImageCallback() {
                          return new Callback() {
                               @Override
                                  public void onSuccess() {
                                    headerInvalidator.invalidateHeaders();
                               }

                             @Override
                                 public void onError() {
                                }
                             };
    }

    private String formatSubtitle(Program program) {
        // Time "20:30:00" with a category gives "20:30 (category)"; when formatTime returns an
        // empty string the result starts with " (".
        return String.format("%s (%s)", formatTime(program), program.getCategory());
    }

    public void setHeaderInvalidator(HeaderInvalidator headerInvalidator){
          this.headerInvalidator = headerInvalidator;
    }

}
