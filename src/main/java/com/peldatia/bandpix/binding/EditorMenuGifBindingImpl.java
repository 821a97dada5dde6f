/*
 * Binds the GIF editor menu. Five buttons forward clicks to the menu listener, and an overlay
 * image follows the view model's overlayHidden flag. Setters and overlayHidden changes set dirty
 * bits and schedule a rebind. executeBindings takes the bits, re-registers the watch on
 * overlayHidden and sets the overlay visibility; on a full invalidate it also attaches the click
 * callbacks. Each callback carries an id that onCallbackClick maps to one listener method, and the
 * handler is read at click time.
 */
package com.peldatia.bandpix.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.listener.ClickCallback;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

public class EditorMenuGifBindingImpl extends EditorMenuGifBinding implements ClickCallback.ClickHandler {

    /**
     * No included layouts, so every slot is a view of this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout rootLayout;
    private final View.OnClickListener callbackSticker;
    private final View.OnClickListener callbackFilter;
    private final View.OnClickListener callbackDraw;
    private final View.OnClickListener callbackMeme;
    private final View.OnClickListener callbackText;
    /**
     * Every bit stays set until the constructor's invalidateAll sets the value to 8.
     */
    private long dirtyFlags = -1L;

    public EditorMenuGifBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // Seven slots, as the private constructor casts them: 0 root frame, 1 filter, 2 overlay, 3
        // sticker, 4 text, 5 meme, 6 draw.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 7, sIncludes, sViewsWithIds));
    }

    private EditorMenuGifBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives one observable slot, slot 0, which is used for the view
        // model's overlayHidden.
        super(bindingComponent, root, 1
                , (Button) bindings[1]
                , (Button) bindings[6]
                , (Button) bindings[5]
                , (Button) bindings[3]
                , (ImageView) bindings[2]
                , (Button) bindings[4]
        );
        this.filterButton.setTag(null);
        this.drawButton.setTag(null);
        this.memeButton.setTag(null);
        this.stickerButton.setTag(null);
        this.overlayImage.setTag(null);
        this.textButton.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        callbackSticker = new ClickCallback(this, 2);
        callbackFilter = new ClickCallback(this, 1);
        callbackDraw = new ClickCallback(this, 5);
        callbackMeme = new ClickCallback(this, 4);
        callbackText = new ClickCallback(this, 3);
        // Sets bit 8 so the first pass attaches the callbacks and sets the overlay.
        invalidateAll();
    }

    /**
     * No child bindings, so only this binding's bits decide the answer.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replacing the bits with 8 makes the next pass reattach all callbacks and recompute the
     * overlay, since 8 falls in both masks.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    /**
     * Slot 0 is the overlayHidden observable registered by updateRegistration. Any other slot
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((ObservableBoolean) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Only field id 0 sets bit 1 and returns true to ask for a rebind. Any other id is ignored.
     */
    private boolean onChangeViewModel(ObservableBoolean ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids as notifyPropertyChanged uses them: 2 menuHandler, 3 viewModel.
        if (variableId == 2) {
            setMenuHandler((MainMenuFragment.MainMenuListener) variable);
        } else if (variableId == 3) {
            setViewModel((ObservableBooleanHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 4 is in mask 13, so the next pass moves the observable registration to this view model's
     * overlayHidden.
     */
    @Override
    public void setViewModel(ObservableBooleanHolder viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler) {
        this.mMenuHandler = menuHandler;
        synchronized (this) {
            // Bit 2 triggers nothing in executeBindings, because onCallbackClick reads mMenuHandler
            // when the click happens.
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock, so bits set by a setter during the pass
            // lead to a new pass rather than being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declarations
        int viewModelOverlayHiddenViewGONEViewVISIBLE = 0;
        // variable declarations
        MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
        ObservableBoolean viewModelOverlayHidden = null;
        ObservableBooleanHolder viewModel = mViewModel;
        boolean viewModelOverlayHiddenGet = false;

        // Mask 13 is bit 1 (overlayHidden changed), bit 4 (new view model) or bit 8 (invalidate
        // all). A null view model or a null overlayHidden leaves the value false, so the overlay
        // shows.
        if ((dirtyFlags & 13L) != 0) {
            if (viewModel != null) {
                viewModelOverlayHidden = viewModel.overlayHidden;
            }
            // Registers slot 0 on the current overlayHidden and replaces any earlier registration.
            // With null, the slot is left unwatched.
            updateRegistration(0, viewModelOverlayHidden);
            if (viewModelOverlayHidden != null) {
                viewModelOverlayHiddenGet = viewModelOverlayHidden.get();
            }
            if ((dirtyFlags & 13L) != 0) {
                dirtyFlags |= (viewModelOverlayHiddenGet) ? 32L : 16L;
            }
            // The mapping is inverted: overlayHidden true gives GONE, and false gives VISIBLE.
            viewModelOverlayHiddenViewGONEViewVISIBLE = (viewModelOverlayHiddenGet) ? View.GONE : View.VISIBLE;
        }

        // Callbacks are attached only on bit 8, which the constructor sets, so they are in place
        // from the first pass.
        if ((dirtyFlags & 8L) != 0) {
            this.filterButton.setOnClickListener(callbackFilter);
            this.drawButton.setOnClickListener(callbackDraw);
            this.memeButton.setOnClickListener(callbackMeme);
            this.stickerButton.setOnClickListener(callbackSticker);
            this.textButton.setOnClickListener(callbackText);
        }

        if ((dirtyFlags & 13L) != 0) {
            this.overlayImage.setVisibility(viewModelOverlayHiddenViewGONEViewVISIBLE);
        }
    }

    /**
     * Dispatches on the id given to each ClickCallback. A null handler makes the click do nothing,
     * and an unknown id falls to default and is ignored.
     */
    @Override
    public final void onCallbackClick(int id, View view) {
        switch (id) {
            case 1: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull2 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull2) {
                    menuHandler.onFilterMenuClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull3 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull3) {
                    menuHandler.onStickerMenuClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull4 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull4) {
                    menuHandler.onTextMenuClicked();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull5 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull5) {
                    menuHandler.onMemeMenuClicked();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull) {
                    menuHandler.onDrawMenuClicked();
                }
                break;
            }
            default:
                break;
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.overlayHidden
        flag 1 (0x2L): menuHandler
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): invalidate all
        flag 4 (0x10L): viewModel.overlayHidden.get() ? View.GONE : View.VISIBLE
        flag 5 (0x20L): viewModel.overlayHidden.get() ? View.GONE : View.VISIBLE
    flag mapping end*/
}
