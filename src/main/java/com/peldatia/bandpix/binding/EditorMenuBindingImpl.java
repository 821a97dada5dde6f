/*
 * Binds a frame that includes three menus (main, GIF and video) and shows only the one that
 * matches the media type. Each setter stores its value, sets a dirty bit and schedules a rebind.
 * executeBindings then takes and clears the bits, sets the visibility of each included root and
 * forwards the view model and menu handler to all three children. Finally it runs the children's
 * own pending bindings. invalidateAll also invalidates the children, and hasPendingBindings
 * reports pending work here or in any child.
 */
package com.peldatia.bandpix.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.features.editor.media.MediaType;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

public class EditorMenuBindingImpl extends EditorMenuBinding {


    /**
     * There are four binding slots. Slot 0 is the root frame, and its included layouts fill slots
     * 1 to 3 in the order main, GIF, video.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"fragment_editor_menu_main", "fragment_gif_editor_menu_main", "fragment_video_editor_menu_main"}, new int[]{1, 2, 3}, new int[]{com.peldatia.bandpix.R.layout.fragment_editor_menu_main, com.peldatia.bandpix.R.layout.fragment_gif_editor_menu_main, com.peldatia.bandpix.R.layout.fragment_video_editor_menu_main});
        sViewsWithIds = null;
    }

    private final FrameLayout rootFrame;
    private final EditorMenuMainBinding includedMenuMain;
    private final EditorMenuGifBinding includedMenuGif;
    private final EditorMenuVideoBinding includedMenuVideo;
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to bit 8 before any
     * binding pass runs.
     */
    private long dirtyFlags = -1L;

    public EditorMenuBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // mapBindings returns the four-slot array that the private constructor casts into the root
        // frame and the three child bindings.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 4, sIncludes, sViewsWithIds));
    }

    private EditorMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means this binding watches no observables itself, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
        );
        this.includedMenuMain = (EditorMenuMainBinding) bindings[1];
        setContainedBinding(includedMenuMain);
        this.rootFrame = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings used to find the frame; the root is then tagged with
        // this binding.
        this.rootFrame.setTag(null);
        this.includedMenuGif = (EditorMenuGifBinding) bindings[2];
        setContainedBinding(includedMenuGif);
        this.includedMenuVideo = (EditorMenuVideoBinding) bindings[3];
        setContainedBinding(includedMenuVideo);
        setRootTag(root);
        // Marks everything dirty so the first pass sets the visibility of each menu and pushes
        // both values to the children.
        invalidateAll();
    }

    /**
     * Checks this binding's bits under the lock, then asks each child in turn. The first child
     * with pending work ends the search with true.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (includedMenuMain.hasPendingBindings()) {
            return true;
        }
        if (includedMenuGif.hasPendingBindings()) {
            return true;
        }
        if (includedMenuVideo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces all pending bits with 8. Every mask in executeBindings (12, 10 and 9) includes 8,
     * so the next pass redoes every block.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        includedMenuMain.invalidateAll();
        includedMenuGif.invalidateAll();
        includedMenuVideo.invalidateAll();
        requestRebind();
    }

    /**
     * No observable is registered here, so a field change never marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids as notifyPropertyChanged uses them: 1 mediaType, 2 menuHandler, 3 viewModel.
        if (variableId == 1) {
            setMediaType((MediaType) variable);
        } else if (variableId == 2) {
            setMenuHandler((MainMenuFragment.MainMenuListener) variable);
        } else if (variableId == 3) {
            setViewModel((ObservableBooleanHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bit 2 is matched by mask 10 in executeBindings, which forwards the new view model to all
     * three children.
     */
    @Override
    public void setViewModel(ObservableBooleanHolder viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Bit 1 is matched by mask 9, which forwards the handler to all three children.
     */
    @Override
    public void setMenuHandler(MainMenuFragment.MainMenuListener menuHandler) {
        this.mMenuHandler = menuHandler;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 4 is matched by mask 12, which recomputes which included menu is visible.
     */
    @Override
    public void setMediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock. A setter that runs during the pass then
            // sets fresh bits and schedules another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // field declarations
        int viewModelMediaTypeGIFViewModelMediaTypeGIFVISIBLEViewModelMediaTypeGIFVISIBLEGONE = 0;
        int viewModelMediaTypeVIDEOViewModelMediaTypeVIDEOVISIBLEViewModelMediaTypeVIDEOVISIBLEGONE = 0;
        int viewModelMediaTypeIMAGEViewModelMediaTypeIMAGEVISIBLEViewModelMediaTypeIMAGEVISIBLEGONE = 0;
        // variable declarations
        MainMenuFragment.MainMenuListener menuHandler = mMenuHandler;
        ObservableBooleanHolder viewModel = mViewModel;
        MediaType mediaType = mMediaType;
        boolean viewModelMediaTypeGIF = false;
        boolean viewModelMediaTypeIMAGE = false;
        boolean viewModelMediaTypeVIDEO = false;

        // Mask 12 covers a media type change (4) or invalidate all (8). A null media type matches
        // none of the three values, so every included menu ends up GONE.
        if ((dirtyFlags & 12L) != 0) {
            viewModelMediaTypeIMAGE = mediaType == MediaType.IMAGE;
            viewModelMediaTypeVIDEO = mediaType == MediaType.VIDEO;
            viewModelMediaTypeGIF = mediaType == MediaType.GIF;
            if ((dirtyFlags & 12L) != 0) {
                dirtyFlags |= (viewModelMediaTypeIMAGE) ? 512L : 256L;
            }
            if ((dirtyFlags & 12L) != 0) {
                dirtyFlags |= (viewModelMediaTypeVIDEO) ? 128L : 64L;
            }
            if ((dirtyFlags & 12L) != 0) {
                dirtyFlags |= (viewModelMediaTypeGIF) ? 32L : 16L;
            }
        }

        if ((dirtyFlags & 12L) != 0) {
            // For example, mediaType VIDEO gives main GONE, GIF GONE and video VISIBLE.
            viewModelMediaTypeIMAGEViewModelMediaTypeIMAGEVISIBLEViewModelMediaTypeIMAGEVISIBLEGONE = (viewModelMediaTypeIMAGE) ? View.VISIBLE : View.GONE;
            viewModelMediaTypeVIDEOViewModelMediaTypeVIDEOVISIBLEViewModelMediaTypeVIDEOVISIBLEGONE = (viewModelMediaTypeVIDEO) ? View.VISIBLE : View.GONE;
            viewModelMediaTypeGIFViewModelMediaTypeGIFVISIBLEViewModelMediaTypeGIFVISIBLEGONE = (viewModelMediaTypeGIF) ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 12L) != 0) {
            this.includedMenuMain.getRoot().setVisibility(viewModelMediaTypeIMAGEViewModelMediaTypeIMAGEVISIBLEViewModelMediaTypeIMAGEVISIBLEGONE);
            this.includedMenuGif.getRoot().setVisibility(viewModelMediaTypeGIFViewModelMediaTypeGIFVISIBLEViewModelMediaTypeGIFVISIBLEGONE);
            this.includedMenuVideo.getRoot().setVisibility(viewModelMediaTypeVIDEOViewModelMediaTypeVIDEOVISIBLEViewModelMediaTypeVIDEOVISIBLEGONE);
        }

        // Mask 10 is bit 2 or bit 8. The same view model goes to all three children, including the
        // hidden ones.
        if ((dirtyFlags & 10L) != 0) {
            this.includedMenuMain.setViewModel(viewModel);
            this.includedMenuGif.setViewModel(viewModel);
            this.includedMenuVideo.setViewModel(viewModel);
        }
        // Mask 9 is bit 1 or bit 8. Every child gets the same handler whether or not it is shown.
        if ((dirtyFlags & 9L) != 0) {
            this.includedMenuMain.setMenuHandler(menuHandler);
            this.includedMenuGif.setMenuHandler(menuHandler);
            this.includedMenuVideo.setMenuHandler(menuHandler);
        }
        // Runs each child's pending bindings now, after the values above are set, so the children
        // reflect them in this same pass.
        executeBindingsOn(includedMenuMain);
        executeBindingsOn(includedMenuGif);
        executeBindingsOn(includedMenuVideo);
    }
    /* flag mapping
        flag 0 (0x1L): menuHandler
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): mediaType
        flag 3 (0x8L): invalidate all
        flag 4 (0x10L): mediaType == MediaType.GIF ? View.VISIBLE : View.GONE
        flag 5 (0x20L): mediaType == MediaType.GIF ? View.VISIBLE : View.GONE
        flag 6 (0x40L): mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE
        flag 7 (0x80L): mediaType == MediaType.VIDEO ? View.VISIBLE : View.GONE
        flag 8 (0x100L): mediaType == MediaType.IMAGE ? View.VISIBLE : View.GONE
        flag 9 (0x200L): mediaType == MediaType.IMAGE ? View.VISIBLE : View.GONE
    flag mapping end*/
}
