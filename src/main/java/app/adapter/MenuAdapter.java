/*
 * Lists the labels from R.array.options as caption rows, one per label, using a single layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

import app.ui.holder.CaptionHolder;

public class MenuAdapter extends RecyclerView.Adapter<CaptionHolder> {

  private String[] menuLabels;

  public MenuAdapter(Context context) {
    menuLabels = context.getResources().getStringArray(R.array.options);
  }

  @Override
  public void onBindViewHolder(CaptionHolder holder, int position) {
    holder.getCaptionText().setText(menuLabels[position]);
    // Position 4 is the fifth label, and its divider is hidden. No other position changes divider
    // visibility.
    if (position == 4) {
      holder.getCaptionDivider().setVisibility(View.GONE);
    }
  }

  @Override
  public CaptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.caption_menu, parent, false);
    return new CaptionHolder(view);
  }

  @Override
  public int getItemCount() {
    return menuLabels.length;
  }

}
