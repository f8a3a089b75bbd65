/*
 * Shows the stored common phrases from LocalData.CHAT as tags and forwards tag taps and long
 * presses to the listeners the host sets. The listener fields are read when a click happens, so
 * the host can set them before or after the view is built. The add and remove methods change only
 * storage. The shown tags change only when refreshCommonLanguage runs again.
 */
package com.briverix.robotclient.fragment.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briverix.lerist.fragment.LFragment;
import com.briverix.robotclient.R;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.widget.TagGroup;

import java.util.List;

/**
 * 常用语言Fragment
 */

public class MenuCommonLangueFragment extends LFragment {

    @BindView(R.id.tg_comm_language)
    TagGroup tagGroup;

    private OnTagClickListener onTagClickListener;
    private OnTagLongClickListener onTagLongClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_common_langue, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Each forwarder checks its listener on every event, so with no listener set the tap is
        // dropped.
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                if (onTagClickListener != null)
                    onTagClickListener.onTagClick(tag);
            }
        });

        tagGroup.setOnTagLongClickListener(new TagGroup.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(String tag) {
                if (onTagLongClickListener != null)
                    onTagLongClickListener.onTagLongClick(tag);
            }
        });
        // Loads the tags only after both forwarders are in place.
        refreshCommonLanguage();
    }

    public OnTagClickListener getOnTagClickListener() {
        return onTagClickListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public void setOnTagLongClickListener(OnTagLongClickListener onTagLongClickListener) {
        this.onTagLongClickListener = onTagLongClickListener;
    }

    public interface OnTagLongClickListener {
        void onTagLongClick(String tag);
    }

    public void refreshCommonLanguage() {
        // Does nothing unless isCreated() returns true; tagGroup is bound by ButterKnife only in
        // onCreateView.
        if (isCreated()) {
            List<String> commonLanguages = LocalData.CHAT.getCommonLanguages();
            tagGroup.setTags(commonLanguages);
        }
    }


    public int getCommonlanguageIndex(String tag) {
        // Returns the position of the first equal phrase, or -1 when the phrase is not stored.
        return LocalData.CHAT.getCommonLanguages().indexOf(tag);
    }

    public List<String> getCommonLanguages() {
        return LocalData.CHAT.getCommonLanguages();
    }

    /**
     * Changes storage only; call refreshCommonLanguage afterwards to update the shown tags.
     */
    public void removeCommonLanguage(String tag) {
        LocalData.CHAT.removeCommonLanguage(tag);
    }

    public void addCommonLanguage(String tag) {
        LocalData.CHAT.addCommonLanguage(tag);
    }

    public void addCommonLanguage(int index, String tag) {
        LocalData.CHAT.addCommonLanguage(index, tag);
    }
}
