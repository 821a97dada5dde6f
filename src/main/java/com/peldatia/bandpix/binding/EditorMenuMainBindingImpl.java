/*
 * Binds the image editor menu. Nine buttons forward clicks to the menu listener, and an overlay
 * image follows the view model's overlayHidden flag. Setters and changes to overlayHidden set
 * dirty bits and schedule a rebind. executeBindings takes and clears the bits, re-registers the
 * watch on overlayHidden and sets the overlay visibility; when invalidated, it also attaches the
 * nine click callbacks. onCallbackClick maps each callback id to one listener method and reads the
 * current handler when the click happens.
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

public class EditorMenuMainBindingImpl extends EditorMenuMainBinding implements ClickCallback.ClickHandler {

    /**
     * No included layouts, so every slot is a view of this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout rootLayout;
    /**
     * Each callback is built once in the constructor with a fixed id and forwards to
     * onCallbackClick.
     */
    private final View.OnClickListener callbackSticker;
    private final View.OnClickListener callbackAdjust;
    private final View.OnClickListener callbackFilter;
    private final View.OnClickListener callbackMosaic;
    private final View.OnClickListener callbackRotate;
    private final View.OnClickListener callbackMeme;
    private final View.OnClickListener callbackCrop;
    private final View.OnClickListener callbackDraw;
    private final View.OnClickListener callbackText;
    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 8.
     */
    private long dirtyFlags = -1L;

    public EditorMenuMainBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // Eleven slots: 0 root, 1 crop, 2 rotate, 3 filter, 4 overlay, 5 sticker, 6 text, 7 meme,
        // 8 draw, 9 adjust, 10 mosaic.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 11, sIncludes, sViewsWithIds));
    }

    private EditorMenuMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observable slot 0 for overlayHidden. The arguments
        // follow the parent constructor's order, not slot order, so each cast picks its slot by
        // index.
        super(bindingComponent, root, 1
                , (Button) bindings[1]
                , (Button) bindings[3]
                , (Button) bindings[9]
                , (Button) bindings[8]
                , (Button) bindings[7]
                , (Button) bindings[10]
                , (Button) bindings[2]
                , (Button) bindings[5]
                , (ImageView) bindings[4]
                , (Button) bindings[6]
        );
        // Clears the tags that mapBindings used to locate each view.
        this.cropButton.setTag(null);
        this.filterButton.setTag(null);
        this.adjustButton.setTag(null);
        this.drawButton.setTag(null);
        this.memeButton.setTag(null);
        this.mosaicButton.setTag(null);
        this.rotateButton.setTag(null);
        this.stickerButton.setTag(null);
        this.overlayImage.setTag(null);
        this.textButton.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        callbackSticker = new ClickCallback(this, 4);
        callbackAdjust = new ClickCallback(this, 8);
        callbackFilter = new ClickCallback(this, 3);
        callbackMosaic = new ClickCallback(this, 9);
        callbackRotate = new ClickCallback(this, 2);
        callbackMeme = new ClickCallback(this, 6);
        callbackCrop = new ClickCallback(this, 1);
        callbackDraw = new ClickCallback(this, 7);
        callbackText = new ClickCallback(this, 5);
        // Bit 8 makes the first pass attach the callbacks and set the overlay.
        invalidateAll();
    }

    /**
     * No child bindings, so any set bit alone means work is pending.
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
     * Replaces all pending bits with 8. That one bit selects the listener block and, through mask
     * 13, the overlay block in executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    /**
     * Only slot 0 exists, which is the overlayHidden registration. A change there goes to
     * onChangeViewModel.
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
     * Field id 0 sets bit 1, which mask 13 picks up, and returns true so a rebind is scheduled.
     * Other ids return false.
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

    /**
     * Any other id returns false and changes nothing.
     */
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
     * Bit 4 falls in mask 13, so the next pass re-registers on the new view model's overlayHidden
     * and recomputes the overlay.
     */
    @Override
    public void setViewModel(ObservableBooleanHolder viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        // Schedules the pass that applies bit 4.
        super.requestRebind();
    }

    /**
     * Bit 2 is tested by no block in executeBindings. Listeners need no rebind because
     * onCallbackClick reads mMenuHandler at click time.
     */
    @Override
    public void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler) {
        this.mMenuHandler = menuHandler;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock. A setter that runs during the pass sets
            // new bits, and another pass follows.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declarations
        int viewModelOverlayHiddenViewGONEViewVISIBLE = 0;
        // variable declarations
        MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
        ObservableBoolean viewModelOverlayHidden = null;
        // Read once so every step of the pass uses the same view model.
        ObservableBooleanHolder viewModel = mViewModel;
        boolean viewModelOverlayHiddenGet = false;

        // Mask 13 is 1, 4 or 8: overlayHidden changed, view model replaced, or full invalidate.
        // When only bit 2 is set (a new handler), nothing below runs.
        if ((dirtyFlags & 13L) != 0) {
            if (viewModel != null) {
                viewModelOverlayHidden = viewModel.overlayHidden;
            }
            // Moves slot 0 to the current overlayHidden and drops the previous registration. With
            // null, the slot is left unwatched and the value stays false.
            updateRegistration(0, viewModelOverlayHidden);
            if (viewModelOverlayHidden != null) {
                viewModelOverlayHiddenGet = viewModelOverlayHidden.get();
            }
            if ((dirtyFlags & 13L) != 0) {
                dirtyFlags |= (viewModelOverlayHiddenGet) ? 32L : 16L;
            }
            // Example: overlayHidden true gives GONE; false, or no view model, gives VISIBLE.
            viewModelOverlayHiddenViewGONEViewVISIBLE = (viewModelOverlayHiddenGet) ? View.GONE : View.VISIBLE;
        }

        // Attached only on bit 8, so a later setViewModel alone does not reattach them.
        if ((dirtyFlags & 8L) != 0) {
            this.cropButton.setOnClickListener(callbackCrop);
            this.filterButton.setOnClickListener(callbackFilter);
            this.adjustButton.setOnClickListener(callbackAdjust);
            this.drawButton.setOnClickListener(callbackDraw);
            this.memeButton.setOnClickListener(callbackMeme);
            this.mosaicButton.setOnClickListener(callbackMosaic);
            this.rotateButton.setOnClickListener(callbackRotate);
            this.stickerButton.setOnClickListener(callbackSticker);
            this.textButton.setOnClickListener(callbackText);
        }

        if ((dirtyFlags & 13L) != 0) {
            this.overlayImage.setVisibility(viewModelOverlayHiddenViewGONEViewVISIBLE);
        }
    }

    /**
     * Switches on the callback id, and each case calls one listener method if a handler is set.
     * Clicks before setMenuHandler, or after it is given null, are dropped. Ids outside 1 to 9 hit
     * default and do nothing.
     */
    @Override
    public final void onCallbackClick(int id, View view) {
        switch (id) {
            case 1: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull2 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull2) {
                    menuHandler.onCropMenuClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull3 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull3) {
                    menuHandler.onRotateMenuClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull4 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull4) {
                    menuHandler.onFilterMenuClicked();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull5 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull5) {
                    menuHandler.onStickerMenuClicked();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull6 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull6) {
                    menuHandler.onTextMenuClicked();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull7 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull7) {
                    menuHandler.onMemeMenuClicked();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull8 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull8) {
                    menuHandler.onDrawMenuClicked();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull9 = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull9) {
                    menuHandler.onAdjustMenuClicked();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
                boolean menuHandlerJavaLangObjectNull = (menuHandler != null);
                if (menuHandlerJavaLangObjectNull) {
                    menuHandler.onMosaicMenuClicked();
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
