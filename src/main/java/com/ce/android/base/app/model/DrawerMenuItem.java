package com.ce.android.base.app.model;

/**
 * DrawerMenuItem
 * <p/>
 * One entry of the brand's navigation drawer (IBrandProperties.getDrawerMenuItems): the title
 * shown and the simple class name of the fragment that the entry opens.
 */
public class DrawerMenuItem {

    private final String title;
    /**
     * A simple class name has no package. On its own it cannot tell apart two fragments of the
     * same name in different packages.
     */
    private final String fragmentName;

    /**
     * @param title        the text of the entry
     * @param fragmentName the simple class name of the fragment it opens
     */
    public DrawerMenuItem(String title, String fragmentName) {
        this.title = title;
        this.fragmentName = fragmentName;
    }

    public String getTitle() {
        return title;
    }

    public String getFragmentName() {
        return fragmentName;
    }
}
