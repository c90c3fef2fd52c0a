// Plain stand-in for superslim's GridSLM (the library is not served): only the members the app calls.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The grid section manager's id and the layout parameters that put a row into a section.
 */
public class GridSLM {

    /** Id of the grid section manager. */
    public static final int ID = 2;

    /**
     * Layout parameters of a row: its section manager, column count and its section's first
     * position.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        /**
         * Stored only; nothing here lays rows out by them, unlike superslim's layout manager.
         */
        private int slm;
        private int numColumns;
        private int firstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** Makes section layout parameters from a view's own. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new LayoutParams(other);
        }

        public void setSlm(int slm) {
            this.slm = slm;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
