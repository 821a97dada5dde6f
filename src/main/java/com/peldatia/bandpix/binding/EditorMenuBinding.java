/*
 * Declares the editor menu binding, which holds a media type, a menu listener and an
 * ObservableBooleanHolder view model. The implementation's three setters each store a value, mark
 * it dirty and schedule a rebind.
 */
package com.peldatia.bandpix.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.media.MediaType;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

public abstract class EditorMenuBinding extends ViewDataBinding {
    /**
     * Written only through the abstract setters below. The implementation reads these fields
     * during its binding pass.
     */
    protected ObservableBooleanHolder mViewModel;
    protected MainMenuFragment.MainMenuListener mMenuHandler;
    protected MediaType mMediaType;

    protected EditorMenuBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setMediaType(MediaType mediaType);

    public abstract void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler);

    public abstract void setViewModel(ObservableBooleanHolder viewModel);

}
