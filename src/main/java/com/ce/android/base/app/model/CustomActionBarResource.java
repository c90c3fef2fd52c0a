package com.ce.android.base.app.model;

/**
 * CustomActionBarResource
 * <p/>
 * The brand's own action bar (IBrandProperties.getCustomActionBarResource): the layout shown in
 * place of the system title.
 */
public class CustomActionBarResource {

    /**
     * A layout resource id. This class only carries it and does not inflate it.
     */
    private final int layoutId;

    /**
     * @param layoutId the layout resource of the bar's content
     */
    public CustomActionBarResource(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
