/*
 * Mutable holder for one entry of the video-edit list: the video file, the text shown for it, and
 * its selection state.
 */
package com.valdelix.macrochip.sj.gps.pro.videoEdit.model;

import java.io.File;

/**
 * 视频剪辑列表的一项：文件、显示名、日期和选中顺序
 */
public class VideoEditBean {

    private File file;
    private String name;
    private String date;
    private boolean select;
    /**
     * 1-based place in the selection, 0 when not selected.
     */
    private int selectIndex;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * The setters do not tie select to selectIndex. Callers that change one must also update the
     * other to keep selectIndex at 0 while the entry is unselected.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
