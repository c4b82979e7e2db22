package com.garvonor.data.model;

/**
 * A video the observer was asked to show, as handed to ViewObserverListener.onErrorLoading.
 */
public class VideoObservableItem {

    final VideoData video;

    VideoObservableItem(VideoData video) {
        this.video = video;
    }
}
