// Replaces the unpublished photoalbum library's utils.EditListenerUtils: the static hub between
// the album pages and the screen holding them (edit mode on/off, page refreshed).
package com.photoalbum.utils;

import com.photoalbum.listener.EditListener;
import com.photoalbum.listener.OnRefreshListener2;

import java.util.ArrayList;
import java.util.List;

public class EditListenerUtils {

    private static final List<EditListener> listeners = new ArrayList<>();
    private static OnRefreshListener2 onRefreshListener;

    /**
     * Tells every listener (the pages and the holding screen) that page position enters or
     * leaves edit mode.
     */
    public static void setEdit(int position, boolean isEdit) {
        for (EditListener listener : new ArrayList<>(listeners)) {
            listener.onEdit(position, isEdit);
        }
    }

    public static void addListener(EditListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(EditListener listener) {
        listeners.remove(listener);
    }

    public static void setOnRefreshListener(OnRefreshListener2 listener) {
        onRefreshListener = listener;
    }

    /**
     * Called by a page after it has loaded its files.
     */
    public static void refresh(int position) {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(position);
        }
    }
}
