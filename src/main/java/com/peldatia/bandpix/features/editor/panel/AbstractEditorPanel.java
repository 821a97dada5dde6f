package com.peldatia.bandpix.features.editor.panel;

import com.peldatia.bandpix.features.base.BaseFragment;

/**
 * Editor 세부 기능을 위해 제공할 패널 베이스 객체.
 */
public abstract class AbstractEditorPanel extends BaseFragment {

}
