/*
 * Builds a focusable popup with a horizontal list of the filter types in the types array and a
 * confirm button that closes it. FilterAdapter reports selections to the listener passed through
 * setOnFilterListener. show() rebinds the list and centres the popup on the given view's window.
 * reset() drops the shared instance, so the next getInstance() builds new views.
 */
package com.sj.baselibrary.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.adapter.FilterAdapter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.utils.AppUtils;

/**
 * A popup for choosing a video filter: getInstance() is the control screens' process-wide one, a
 * screen with a picture of its own (the album's video player) makes its own. Its views are inflated
 * with the application context.
 */
public class FilterDialog {

    public interface OnFilterListener {
        void onSelected(FilterType type);
    }

    /**
     * The order of this array is the order of the items in the list.
     */
    private final FilterType[] types = {
            FilterType.SOURCE,
            FilterType.TOON,
            FilterType.SKETCH,
            FilterType.BLACKWHITE,
            FilterType.EMBOSS,
            FilterType.PIXELATION,
            FilterType.NEMUS,
    };

    private FilterAdapter filterAdapter;

    private PopupWindow popupWindow;

    private View contentView;

    private RecyclerView contentRv;
    private Button confirmBtn;


    private static FilterDialog instance;

    public FilterDialog() {

        contentView = LayoutInflater.from(AppUtils.getApplicationContext()).inflate(R.layout.dialog_filter, null);
        contentRv = (RecyclerView) contentView.findViewById(R.id.content_rv);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);

        contentRv.setLayoutManager(new LinearLayoutManager(AppUtils.getApplicationContext(), RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(types);
        contentRv.setAdapter(filterAdapter);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The final true makes the popup focusable, so it takes key input such as back while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        filterAdapter.setOnFilterListener(onFilterListener);
    }

    /**
     * 显示
     */
    public void show(View view) {
        // Rebinds every item before each display, so the list reflects the adapter's current
        // state.
        filterAdapter.notifyDataSetChanged();
        // The view supplies only the window to attach to; CENTER with zero offsets centres the
        // popup in that window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    /**
     * Created lazily without synchronization, so it is meant to be called from the UI thread.
     */
    public static FilterDialog getInstance() {
        if (instance == null)
            instance = new FilterDialog();
        return instance;
    }

    /**
     * Only clears the reference; a popup that is already showing stays up until something
     * dismisses it.
     */
    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }
}
