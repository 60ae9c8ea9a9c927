// Replaces the unpublished photoalbum library's fragment.PhotoFragment: the photo page (page 0)
// of the album; a tap opens the picture in Android's image viewer.
package com.photoalbum.fragment;

import android.content.Intent;

import com.photoalbum.entity.Setting;

import java.io.File;

public class PhotoFragment extends AlbumFragment {

    public PhotoFragment() {
    }

    @Override
    protected int getPosition() {
        return 0;
    }

    @Override
    protected boolean accept(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    @Override
    protected int getSpanCount() {
        return Setting.getInstance().getSpanCountPhoto();
    }

    @Override
    protected String getMimeType() {
        return "image/*";
    }

    @Override
    protected void open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(requireContext(), file), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(intent);
    }
}
