/*
 * Declares the GIF menu binding. It holds five buttons and an overlay image from the layout, plus
 * a view model and a menu listener. The implementation sets these two through the abstract setters
 * and reads them when binding and on clicks.
 */
package com.peldatia.bandpix.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

public abstract class EditorMenuGifBinding extends ViewDataBinding {
    public final Button filterButton;
    public final Button drawButton;
    public final Button memeButton;
    public final Button stickerButton;
    public final ImageView overlayImage;
    public final Button textButton;
    /**
     * Stored by setViewModel. The implementation reads its overlayHidden flag to set the overlay's
     * visibility.
     */
    protected ObservableBooleanHolder mViewModel;
    protected MainMenuFragment.MainMenuListener mMenuHandler;

    /**
     * Only stores the views that the implementation passes in from its binding slots.
     */
    protected EditorMenuGifBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , Button filterButton
            , Button drawButton
            , Button memeButton
            , Button stickerButton
            , ImageView overlayImage
            , Button textButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.filterButton = filterButton;
        this.drawButton = drawButton;
        this.memeButton = memeButton;
        this.stickerButton = stickerButton;
        this.overlayImage = overlayImage;
        this.textButton = textButton;
    }

    public abstract void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler);

    public abstract void setViewModel(ObservableBooleanHolder viewModel);

}
