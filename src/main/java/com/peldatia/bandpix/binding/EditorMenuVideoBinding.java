/*
 * Declares the video menu binding. It holds five buttons and an overlay image from the layout,
 * plus a view model and a menu listener that an implementation sets and reads.
 */
package com.peldatia.bandpix.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

/**
 * View holder for the video editor menu, which has a trim button but no crop button. The view
 * model and menu handler come later through the abstract setters.
 */
public abstract class EditorMenuVideoBinding extends ViewDataBinding {
    /**
     * Public and final, assigned once in the constructor and reachable directly by callers.
     */
    public final Button filterButton;
    public final Button textButton;
    public final Button drawButton;
    public final ImageView overlayImage;
    public final Button stickerButton;
    public final Button trimButton;
    /**
     * Filled by setViewModel, which EditorMenuBindingImpl calls with the same holder it gives the
     * main and GIF menus.
     */
    protected ObservableBooleanHolder mViewModel;
    /**
     * Set through setMenuHandler, which the parent menu binding calls with the same listener it
     * gives the other two menus.
     */
    protected MainMenuFragment.MainMenuListener mMenuHandler;

    protected EditorMenuVideoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , Button filterButton
            , Button textButton
            , Button drawButton
            , ImageView overlayImage
            , Button stickerButton
            , Button trimButton
    ) {
        // Only stores the views; no listeners or visibility are set here.
        super(_bindingComponent, _root, _localFieldCount);
        this.filterButton = filterButton;
        this.textButton = textButton;
        this.drawButton = drawButton;
        this.overlayImage = overlayImage;
        this.stickerButton = stickerButton;
        this.trimButton = trimButton;
    }

    public abstract void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler);

    public abstract void setViewModel(ObservableBooleanHolder viewModel);

}
