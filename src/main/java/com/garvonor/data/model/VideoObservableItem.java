package com.garvonor.data.model;

/**
 * The video that failed to load, as handed to ViewObserverListener.onErrorLoading; its
 * listeners read nothing from it.
 */
public class VideoObservableItem {
}
