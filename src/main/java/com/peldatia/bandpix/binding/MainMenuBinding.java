/*
 * Binds a menu layout to a menu handler and a view model: it attaches click listeners to five
 * buttons and shows or hides an overlay image from the view model's overlayHidden observable.
 * Setters and observable changes set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes and clears those bits under the object lock and does only the work they select.
 * Clicks return through onCallbackClick, which maps each source id to one handler method and reads
 * the current handler at click time.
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

import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;
import com.peldatia.bandpix.listener.ClickCallback;

public class MainMenuBinding extends EditorMenuVideoBinding implements ClickCallback.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout mboundView0;

    public MainMenuBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers the root and the tagged child views into a seven-slot array; no
        // included layouts or id-only views are passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private MainMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, local field id 0, which executeBindings registers
        // for overlayHidden.
        super(bindingComponent, root, 1
                , (Button) bindings[2]
                , (Button) bindings[6]
                , (Button) bindings[4]
                , (ImageView) bindings[3]
                , (Button) bindings[5]
                , (Button) bindings[1]
        );

        // mapBindings finds the views through their tags, so the tags are cleared once the views
        // are held and stay free for other use.
        this.filterButton.setTag(null);
        this.textButton.setTag(null);
        this.drawButton.setTag(null);
        this.overlayImage.setTag(null);
        this.stickerButton.setTag(null);
        this.trimButton.setTag(null);

        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);

        // Links the root view to this binding object.
        setRootTag(root);
        // The source ids must match the cases in onCallbackClick: 1 trim, 2 filter, 3 draw, 4
        // sticker, 5 text.
        callbackTrim = new ClickCallback(this, 1);
        callbackFilter = new ClickCallback(this, 2);
        callbackText = new ClickCallback(this, 5);
        callbackDraw = new ClickCallback(this, 3);
        callbackSticker = new ClickCallback(this, 4);
        // The full pass that follows attaches the listeners and sets the overlay's first
        // visibility.
        invalidateAll();
    }

    /**
     * Bits: 1 = overlayHidden changed, 2 = menu handler set, 4 = view model set, 8 = full rebind.
     * The -1 initializer runs before the constructor body, and invalidateAll there replaces it
     * with 8.
     */
    private long mDirtyFlags = -1;

    /**
     * Only property id 0, which means the observable's value itself, marks the binding dirty. Any
     * other id returns false and schedules no rebind.
     */
    private boolean onChangeObservable(ObservableBoolean observable, int mLocalFieldId) {
        if (mLocalFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 8 instead of OR-ing it, because bit 8 is in every mask executeBindings
            // tests, so one full pass covers everything.
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including bit 2, which no binding step reads.
            if (mDirtyFlags != 0) {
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
            // An unknown variable id changes nothing and returns false.
            return false;
        }
        return true;
    }

    @Override
    public void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler) {
        // Bit 2 falls in no mask executeBindings tests. A new handler takes effect anyway because
        // onCallbackClick reads mMenuHandler on each click.
        this.mMenuHandler = menuHandler;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ObservableBooleanHolder viewModel) {
        // Bit 4 falls in mask 13, so the next pass registers against the new view model's
        // overlayHidden and recomputes visibility.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; changes from any other slot are ignored.
        switch (localFieldId) {
            case 0:
                return onChangeObservable((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int visibilityInverse = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives mid-pass sets fresh
            // bits and triggers another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
        ObservableBoolean observable = null;
        ObservableBooleanHolder viewModel = this.mViewModel;

        // 13 is 1|4|8: the observable changed, the view model was replaced, or a full rebind was
        // asked for.
        if ((dirtyFlags & 13) != 0) {


            if (viewModel != null) {
                observable = viewModel.overlayHidden;
            }
            // Passing null drops the old registration; passing a new observable moves the
            // listener, so its later set() calls reach onFieldChange with slot 0.
            updateRegistration(0, observable);

            boolean observableBooleanGet = false;
            if (observable != null) {
                observableBooleanGet = observable.get();
            }
            // Bits 32 and 16 record which branch was taken; nothing later in this method reads
            // them.
            if ((dirtyFlags & 13) != 0) {
                if (observableBooleanGet) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }

            // Example: overlayHidden true gives 8 (View.GONE) and false gives 0 (View.VISIBLE).
            // With no view model the value stays false, so the overlay is shown.
            if (observableBooleanGet) {
                visibilityInverse = 8;
            } else {
                visibilityInverse = 0;
            }
        }
        // The callbacks are final objects, so they are attached only on a full pass.
        if ((dirtyFlags & 8) != 0) {
            this.filterButton.setOnClickListener(callbackFilter);
            this.textButton.setOnClickListener(callbackText);
            this.drawButton.setOnClickListener(callbackDraw);
            this.stickerButton.setOnClickListener(callbackSticker);
            this.trimButton.setOnClickListener(callbackTrim);
        }
        if ((dirtyFlags & 13) != 0) {
            this.overlayImage.setVisibility(visibilityInverse);
        }
    }

    private final View.OnClickListener callbackTrim;
    private final View.OnClickListener callbackSticker;
    private final View.OnClickListener callbackFilter;
    private final View.OnClickListener callbackText;
    private final View.OnClickListener callbackDraw;

    @Override
    public final void onCallbackClick(int mSourceId, View callbackArg) {

        // An unknown source id does nothing, and every case skips its call while no handler is
        // set.
        switch (mSourceId) {
            case 1: {
                // localize variables for thread safety
                // menuHandler
                MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
                // menuHandler != null
                boolean menuHandlerJavaLangObjectNull = false;
                // menuHandler != null
                menuHandlerJavaLangObjectNull = (menuHandler) != (null);


                if (menuHandlerJavaLangObjectNull) {


                    menuHandler.onTrimMenuClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // menuHandler
                MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
                // menuHandler != null
                boolean menuHandlerJavaLangObjectNull = false;
                // menuHandler != null
                menuHandlerJavaLangObjectNull = (menuHandler) != (null);


                if (menuHandlerJavaLangObjectNull) {


                    menuHandler.onFilterMenuClicked();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // menuHandler
                MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
                // menuHandler != null
                boolean menuHandlerJavaLangObjectNull = false;
                // menuHandler != null
                menuHandlerJavaLangObjectNull = (menuHandler) != (null);


                if (menuHandlerJavaLangObjectNull) {


                    menuHandler.onTextMenuClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // menuHandler
                MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
                // menuHandler != null
                boolean menuHandlerJavaLangObjectNull = false;
                // menuHandler != null
                menuHandlerJavaLangObjectNull = (menuHandler) != (null);


                if (menuHandlerJavaLangObjectNull) {


                    menuHandler.onDrawMenuClicked();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // menuHandler
                MainMenuFragment.MainMenuListener menuHandler = this.mMenuHandler;
                // menuHandler != null
                boolean menuHandlerJavaLangObjectNull = false;
                // menuHandler != null
                menuHandlerJavaLangObjectNull = (menuHandler) != (null);


                if (menuHandlerJavaLangObjectNull) {


                    menuHandler.onStickerMenuClicked();
                }
                break;
            }
        }
    }
}
