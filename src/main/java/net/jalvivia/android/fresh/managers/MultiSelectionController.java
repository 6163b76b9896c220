/*
 * Tracks which list positions are selected, and tells a listener only when the selection moves
 * between empty and non-empty. toggle sends each position to select or unselected. The position
 * list can be saved to and restored from a Bundle under a fixed key.
 */
package net.jalvivia.android.fresh.managers;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiSelectionController {

    public interface OnSelectionStateListener {
        void onSelectionStateChanged(boolean hasSelectedItems);
    }

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> selectedItems = new HashMap<>();

    /**
     * This list is the source of truth for every query, and the lookups in it are linear.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private OnSelectionStateListener listener;

    public void toggle(int position) {
        if (isSelected(position)) {
            unselected(position);
        } else {
            select(position);
        }
    }

    public boolean isSelected(int position) {
        return selectedPositions.indexOf(position) != -1;
    }

    public boolean hasSelectedItems() {
        return !selectedPositions.isEmpty();
    }

    /**
     * The listener fires only if items were selected before the clear.
     */
    public void clearSelection() {
        boolean previousState = hasSelectedItems();
        selectedPositions.clear();
        notifyIfStateChanged(previousState);
    }

    /**
     * Returns a copy, so callers cannot change the internal selection.
     */
    public List<Integer> getAllSelectedPosition() {
        return new ArrayList<>(selectedPositions);
    }

    public void setOnSelectionStateListener(OnSelectionStateListener listener) {
        this.listener = listener;
    }

    public void save(Bundle outState) {
        outState.putIntegerArrayList("selected_positions", selectedPositions);
    }

    /**
     * A null bundle keeps the current selection, and a bundle without the key yields an empty one.
     * The listener is not notified here.
     */
    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedPositions = savedInstanceState.getIntegerArrayList("selected_positions");
            if (selectedPositions == null) {
                selectedPositions = new ArrayList<>();
            }
        }
    }

    /**
     * Nothing here stops duplicates. toggle only calls this method after isSelected returns false.
     */
    void select(int position) {
        boolean previousState = hasSelectedItems();
        selectedPositions.add(position);
        notifyIfStateChanged(previousState);
    }

    void unselected(int position) {
        boolean previousState = hasSelectedItems();
        // Boxing makes this remove by value. For example, remove(3) with a plain int would remove
        // the element at index 3 instead.
        selectedPositions.remove(Integer.valueOf(position));
        notifyIfStateChanged(previousState);
    }

    /**
     * Selecting a first item notifies with true, and clearing the last notifies with false. Adding
     * a second item is not a state change, so it stays silent.
     */
    private void notifyIfStateChanged(boolean previousState) {
        if (listener != null && previousState != hasSelectedItems()) {
            listener.onSelectionStateChanged(hasSelectedItems());
        }
    }
}
