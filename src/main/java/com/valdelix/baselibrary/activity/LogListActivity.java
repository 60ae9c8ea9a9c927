/*
 * One screen switches between two states, the file list and the text of one file. loadList
 * rebuilds the list from the log folder and refreshes the adapter and the empty hint. showLog
 * hides the list and shows the text. closeLog undoes that and is always followed by loadList,
 * which is the only place that brings the empty hint back. Back steps from a file's text to the
 * list before it leaves the screen.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.gpspro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hidden log viewer (nine quick taps on the help picture). Lists the files LogManager wrote in its
 * log folder, newest first; a tap shows one file's text, Back returns to the list. "Delete all" is
 * offered only when ConfigureInfo.LOG_SHOW_DELETE_ALL is set. ConfigureInfo.LOG_SHOW_PASSWORD
 * would put the logs behind a password, but it is false and the code names no password, so no
 * password is asked for.
 */
public class LogListActivity extends BaseActivity {

    /**
     * This list is the adapter's data and is shared with the item click handler and deleteAll, so
     * list positions and adapter positions are the same.
     */
    private final List<File> logFiles = new ArrayList<>();
    private ListView lvLog;
    private TextView tvEmpty;
    private TextView tvTitle;
    private ScrollView svLog;
    private TextView tvContent;
    private final LogAdapter adapter = new LogAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        lvLog = findViewById(R.id.lv_log);
        tvEmpty = findViewById(R.id.tv_log_empty);
        tvTitle = findViewById(R.id.tv_log_title);
        svLog = findViewById(R.id.sv_log);
        tvContent = findViewById(R.id.tv_log_content);
        TextView deleteAll = findViewById(R.id.tv_log_delete_all);
        deleteAll.setVisibility(ConfigureInfo.LOG_SHOW_DELETE_ALL ? View.VISIBLE : View.GONE);
        deleteAll.setOnClickListener(v -> deleteAll());
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        lvLog.setAdapter(adapter);
        // The position indexes logFiles directly, which holds because the adapter reports that
        // same list.
        lvLog.setOnItemClickListener((parent, view, position, id) -> showLog(logFiles.get(position)));
        loadList();
    }

    private void loadList() {
        logFiles.clear();
        File folder = LogManager.getLogFolder();
        // listFiles returns null when the folder doesn't exist or can't be read. The list then
        // stays empty and the empty hint shows. Subfolders are skipped.
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    logFiles.add(file);
                }
            }
        }
        // Newest first. Files with equal times fall back to reverse name order, so with equal
        // times "b.log" comes before "a.log".
        Collections.sort(logFiles, (a, b) -> {
            int c = Long.compare(b.lastModified(), a.lastModified());
            return c != 0 ? c : b.getName().compareTo(a.getName());
        });
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(logFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLog(File file) {
        tvTitle.setText(file.getName());
        tvContent.setText(read(file));
        svLog.setVisibility(View.VISIBLE);
        lvLog.setVisibility(View.GONE);
        // The empty hint is hidden while text is shown. closeLog doesn't bring it back; the
        // loadList that follows it does.
        tvEmpty.setVisibility(View.GONE);
    }

    private void deleteAll() {
        // The loop runs over a copy of the list. The result of delete isn't checked, so a file
        // that stays on disk shows again after the reload.
        for (File file : new ArrayList<>(logFiles)) {
            file.delete();
        }
        // Switching back to the list before the reload leaves the screen in list state with fresh
        // data and the right empty hint.
        closeLog();
        loadList();
    }

    private void closeLog() {
        svLog.setVisibility(View.GONE);
        tvContent.setText(null);
        tvTitle.setText(R.string.log_title);
        lvLog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Leaving a file's text returns to the list and reads the folder again, so logs written in
        // the meantime appear.
        if (svLog.getVisibility() == View.VISIBLE) {
            closeLog();
            loadList();
        } else {
            super.onBackPressed();
        }
    }

    private static String read(File file) {
        // The whole file is read into memory and decoded as UTF-8. Try-with-resources closes the
        // stream on every path.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // When reading fails, the exception text is shown in place of the log.
            return e.toString();
        }
    }

    class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logFiles.size();
        }

        @Override
        public File getItem(int position) {
            return logFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they aren't stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a row layout is inflated only when there is none to reuse.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_log_file, parent, false);
            File file = logFiles.get(position);
            ((TextView) view.findViewById(R.id.tv_log_name)).setText(file.getName());
            ((TextView) view.findViewById(R.id.tv_log_info)).setText(
                    DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()) + "  "
                            + Formatter.formatShortFileSize(LogListActivity.this, file.length()));
            return view;
        }
    }
}
