/*
 * Holds a list of files and a list of names exactly as given. The getters return those same lists,
 * so a change made through one holder is seen by all.
 */
package com.alridex.veda.eclassroom.model;

import java.io.File;
import java.util.List;

public class ImageCompressModel {
    private final List<File> fileList;
    private final List<String> fileNameList;

    public ImageCompressModel(List<File> fileList, List<String> fileNameList) {
        this.fileList = fileList;
        this.fileNameList = fileNameList;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public List<String> getFileNameList() {
        return fileNameList;
    }
}
