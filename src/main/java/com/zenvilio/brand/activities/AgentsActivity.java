package com.zenvilio.brand.activities;

/**
 * Listener that DrawerAdapter calls after a row click has moved the highlight.
 */
public interface AgentsActivity {

    /**
     * Called when an item has been selected.
     *
     * @param position The position of the item selected.
     */
    void onItemSelected(int position);
    
}
