// Replaces the unpublished photoalbum library's listener.OnRefreshListener2: told when a page
// (0 photos, 1 videos) has (re)loaded its file list.
package com.photoalbum.listener;

public interface OnRefreshListener2 {
    void onRefresh(int position);
}
