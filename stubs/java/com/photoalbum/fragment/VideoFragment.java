// Replaces the unpublished photoalbum library's fragment.VideoFragment: the video page (page 1)
// of the album; a tap starts the player set with Setting.mp4(..) with the file's path in the
// String extra Setting.EXTRA_PATH ("path").
package com.photoalbum.fragment;

import android.content.Intent;

import com.photoalbum.entity.Setting;

import java.io.File;

public class VideoFragment extends AlbumFragment {

    public VideoFragment() {
    }

    @Override
    protected int getPosition() {
        return 1;
    }

    @Override
    protected boolean accept(String name) {
        return name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mov")
                || name.endsWith(".3gp") || name.endsWith(".mkv");
    }

    @Override
    protected int getSpanCount() {
        return Setting.getInstance().getSpanCountVideo();
    }

    @Override
    protected String getMimeType() {
        return "video/*";
    }

    @Override
    protected void open(File file) {
        Intent intent;
        if (Setting.getInstance().getMp4() != null) {
            intent = new Intent(requireContext(), Setting.getInstance().getMp4());
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uriOf(requireContext(), file), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Setting.EXTRA_PATH, file.getAbsolutePath());
        startForResult(intent);
    }
}
