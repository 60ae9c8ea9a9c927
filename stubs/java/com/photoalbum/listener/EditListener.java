// Replaces the unpublished photoalbum library's listener.EditListener: told when a page
// (0 photos, 1 videos) enters or leaves edit mode.
package com.photoalbum.listener;

public interface EditListener {
    void onEdit(int position, boolean isEdit);
}
