package app.callback;

import app.ui2.Component;

/**
 * Implementations draw a component inside the given parent dimensions.
 */
public interface Renderer
{
    /**
     * Specifies a rendering method for the component.
     * @param component Component to render
     * @param parentWidth Desired width of the component
     * @param parentHeight Desired height of the component
     * @see Component
     */
    public void draw(final Component component, final int parentWidth, final int parentHeight);
}
