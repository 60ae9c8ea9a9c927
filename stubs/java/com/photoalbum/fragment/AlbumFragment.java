// Part of the replacement for the unpublished photoalbum library: the page shared by
// PhotoFragment and VideoFragment. It lists the files under Setting.savePath (and its
// sub-folders) newest first in a grid grouped by day, opens one on tap, and in edit mode selects,
// deletes and shares them through Android's share sheet.
package com.photoalbum.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.photoalbum.entity.Setting;
import com.photoalbum.listener.EditListener;
import com.photoalbum.utils.EditListenerUtils;
import com.valdelix.gpspro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AlbumFragment extends BaseFragment {

    /** Request code of the viewer/player started from a page; a 102 result reloads the page. */
    public static final int REQUEST_PREVIEW = 101;
    public static final int RESULT_CHANGED = 102;

    private final List<File> files = new ArrayList<>();
    /** Rows of the grid: a String is a day header, a File is a cell. */
    private final List<Object> rows = new ArrayList<>();
    private final Set<File> selected = new LinkedHashSet<>();
    private boolean isEdit = false;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private final GridAdapter adapter = new GridAdapter();

    /** 0 for photos, 1 for videos (the order of the pages in the holding screen). */
    protected abstract int getPosition();

    protected abstract boolean accept(String lowerCaseName);

    protected abstract int getSpanCount();

    protected abstract String getMimeType();

    protected abstract void open(File file);

    private final EditListener editListener = new EditListener() {
        @Override
        public void onEdit(int position, boolean edit) {
            if (position != getPosition()) {
                return;
            }
            isEdit = edit;
            if (!edit) {
                selected.clear();
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditListenerUtils.addListener(editListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EditListenerUtils.removeListener(editListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        final int span = Math.max(1, getSpanCount());
        GridLayoutManager manager = new GridLayoutManager(context, span);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return rows.get(position) instanceof String ? span : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(R.string.album_empty);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            load();
        }
    }

    /**
     * Lists the files again, drops selections of files that are gone and tells the holding
     * screen (OnRefreshListener2) that this page was refreshed.
     */
    public void load() {
        files.clear();
        if (Setting.savePath != null && !Setting.savePath.isEmpty()) {
            collect(new File(Setting.savePath), files);
        }
        Collections.sort(files, (a, b) -> {
            int c = Long.compare(b.lastModified(), a.lastModified());
            return c != 0 ? c : b.getName().compareTo(a.getName());
        });
        selected.retainAll(files);
        rows.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String day = null;
        for (File file : files) {
            String d = format.format(new Date(file.lastModified()));
            if (!d.equals(day)) {
                rows.add(d);
                day = d;
            }
            rows.add(file);
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        }
        EditListenerUtils.refresh(getPosition());
    }

    private void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                collect(file, out);
            } else if (accept(file.getName().toLowerCase(Locale.ROOT))) {
                out.add(file);
            }
        }
    }

    /** The newest file of this page, or null when there is none. */
    public File getFirstFilePath() {
        return files.isEmpty() ? null : files.get(0);
    }

    public void onDelete() {
        for (File file : selected) {
            file.delete();
        }
        selected.clear();
        load();
    }

    public void onSelectAll(boolean isSelectedAll) {
        selected.clear();
        if (isSelectedAll) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /** Shares the selected files through Android's share sheet. */
    public void onShare() {
        if (selected.isEmpty()) {
            Toast.makeText(getContext(), R.string.album_select_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : selected) {
            uris.add(uriOf(requireContext(), file));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.album_share)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_CHANGED) {
            load();
        }
    }

    /**
     * Starts a viewer for a file so that its result reaches the holding fragment (which passes
     * 101/102 on to the page showing).
     */
    protected void startForResult(Intent intent) {
        Fragment host = getParentFragment() != null ? getParentFragment() : this;
        try {
            host.startActivityForResult(intent, REQUEST_PREVIEW);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.album_no_viewer, Toast.LENGTH_SHORT).show();
        }
    }

    /** content:// Uri of a file, granted through the app's FileProvider. */
    public static Uri uriOf(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".photoalbum.fileprovider", file);
    }

    boolean isEdit() {
        return isEdit;
    }

    List<File> getSelected() {
        return new ArrayList<>(selected);
    }

    private void onCellClick(File file, int adapterPosition) {
        if (isEdit) {
            if (!selected.remove(file)) {
                selected.add(file);
            }
            adapter.notifyItemChanged(adapterPosition);
        } else {
            open(file);
        }
    }

    /** A cell as high as it is wide. */
    static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final ImageView thumb;
        final ImageView play;
        final ImageView check;

        RowHolder(View view, TextView date, ImageView thumb, ImageView play, ImageView check) {
            super(view);
            this.date = date;
            this.thumb = thumb;
            this.play = play;
            this.check = check;
        }
    }

    class GridAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
            if (viewType == 0) {
                TextView date = new TextView(context);
                date.setPadding(pad * 2, pad * 2, pad * 2, pad);
                date.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RowHolder(date, date, null, null, null);
            }
            SquareLayout cell = new SquareLayout(context);
            cell.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundColor(Color.LTGRAY);
            cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView play = new ImageView(context);
            play.setImageResource(R.drawable.ic_album_play);
            cell.addView(play, new FrameLayout.LayoutParams(pad * 6, pad * 6, Gravity.CENTER));
            ImageView check = new ImageView(context);
            cell.addView(check, new FrameLayout.LayoutParams(pad * 5, pad * 5, Gravity.TOP | Gravity.END));
            return new RowHolder(cell, null, thumb, play, check);
        }

        @Override
        public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                holder.date.setText((String) row);
                holder.date.setTextColor(Setting.getInstance().getDateColor());
                return;
            }
            final File file = (File) row;
            Glide.with(AlbumFragment.this).load(file).centerCrop().into(holder.thumb);
            holder.play.setVisibility(getPosition() == 1 ? View.VISIBLE : View.GONE);
            holder.check.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.check.setImageResource(selected.contains(file) ? R.drawable.ic_album_check_on : R.drawable.ic_album_check_off);
            holder.itemView.setContentDescription(file.getName());
            holder.itemView.setOnClickListener(v -> onCellClick(file, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
