/*
 * Declares the binding for the menu that EditorMenuBindingImpl shows for images. It holds nine
 * buttons and an overlay image from the layout, plus a view model and a menu listener. The
 * implementation sets these two through the abstract setters and reads them when binding and on
 * clicks.
 */
package com.peldatia.bandpix.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

public abstract class EditorMenuMainBinding extends ViewDataBinding {
    /**
     * Public and final so callers can reach each view directly. The implementation attaches its
     * click callbacks to these buttons.
     */
    public final Button cropButton;
    public final Button filterButton;
    public final Button adjustButton;
    public final Button drawButton;
    public final Button memeButton;
    public final Button mosaicButton;
    public final Button rotateButton;
    public final Button stickerButton;
    public final ImageView overlayImage;
    public final Button textButton;
    /**
     * Stored by setViewModel. The implementation reads its overlayHidden flag to set the overlay
     * image's visibility.
     */
    protected ObservableBooleanHolder mViewModel;
    protected MainMenuFragment.MainMenuListener mMenuHandler;

    /**
     * Stores the views exactly as passed. The implementation chooses which binding slot goes to
     * which parameter.
     */
    protected EditorMenuMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , Button cropButton
            , Button filterButton
            , Button adjustButton
            , Button drawButton
            , Button memeButton
            , Button mosaicButton
            , Button rotateButton
            , Button stickerButton
            , ImageView overlayImage
            , Button textButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cropButton = cropButton;
        this.filterButton = filterButton;
        this.adjustButton = adjustButton;
        this.drawButton = drawButton;
        this.memeButton = memeButton;
        this.mosaicButton = mosaicButton;
        this.rotateButton = rotateButton;
        this.stickerButton = stickerButton;
        this.overlayImage = overlayImage;
        this.textButton = textButton;
    }

    public abstract void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler);

    public abstract void setViewModel(ObservableBooleanHolder viewModel);

}
