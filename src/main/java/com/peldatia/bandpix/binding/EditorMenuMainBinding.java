package com.peldatia.bandpix.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

/**
 * View holder for the image editor's main menu. The ten views are fixed when the object is built.
 * The view model and menu handler are supplied later through the abstract setters.
 */
public abstract class EditorMenuMainBinding extends ViewDataBinding {
    public final Button cropButton;
    public final Button filterButton;
    public final Button stickerButton;
    public final Button textButton;
    public final Button drawButton;
    public final Button musicButton;
    public final Button frameButton;
    public final Button saveButton;
    public final ImageView overlayImage;
    public final Button exitButton;
    protected ObservableBooleanHolder mViewModel;
    protected MainMenuFragment.MainMenuListener mMenuHandler;

    /**
     * The views arrive already resolved from the inflated layout and are stored as given.
     * _localFieldCount is passed straight to the base and sets how many observables a subclass may
     * track.
     */
    protected EditorMenuMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , Button cropButton
            , Button filterButton
            , Button stickerButton
            , Button textButton
            , Button drawButton
            , Button musicButton
            , Button frameButton
            , Button saveButton
            , ImageView overlayImage
            , Button exitButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cropButton = cropButton;
        this.filterButton = filterButton;
        this.stickerButton = stickerButton;
        this.textButton = textButton;
        this.drawButton = drawButton;
        this.musicButton = musicButton;
        this.frameButton = frameButton;
        this.saveButton = saveButton;
        this.overlayImage = overlayImage;
        this.exitButton = exitButton;
    }

    public abstract void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler);

    public abstract void setViewModel(ObservableBooleanHolder viewModel);

}
