/*
 * Contract that editor features call on their host screen to reach its window, toolbar, fragment
 * switcher, edit state and stage controller, and to request an editor refresh.
 */
package com.peldatia.bandpix.features.editor;

import android.view.Window;

import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.menu.EditState;
import com.peldatia.bandpix.features.editor.menu.StageController;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public interface EditorHost {
    Window getWindow();
    EditorToolBar getToolBar();
    FragmentSwitcher getFragmentSwitcher();
    EditState getEditState();
    StageController getLayerStack();
    void refreshEditor();
}
