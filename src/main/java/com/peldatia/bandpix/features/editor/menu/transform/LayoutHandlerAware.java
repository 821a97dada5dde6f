/*
 * Lets an object receive the ResizableLayout it should operate on.
 */
package com.peldatia.bandpix.features.editor.menu.transform;

public interface LayoutHandlerAware {
    void setLayoutHandler(ResizableLayout layoutHandler);
}
