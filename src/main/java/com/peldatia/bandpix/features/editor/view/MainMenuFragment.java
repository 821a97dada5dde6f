/*
 * Hosts the editor's main menu, whose controls are laid out in a data-binding layout. The fragment
 * passes that layout the media type, a shared state holder and the MainMenuListener that handles
 * clicks. The listener can come from the host in onAttach or from setListener, either before or
 * after the binding exists. On each resume it reads from account preferences whether the sticker
 * button has been shown, and stores the result in the holder's overlayHidden.
 * refreshStickerNewMark records that flag and hides the mark immediately.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.binding.EditorMenuBinding;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.editor.media.MediaType;

/**
 * 에디터의 메인 메뉴를 관리한다.
 * 실제 ui 는 binding xml 에서 구성됨.
 */
public class MainMenuFragment extends Fragment {

    /**
     * Filled by inject in onCreateView, so it is null before the view is created.
     */
    AppPreferences preferences;

    @BindView(R.id.editor_menu_main_sticker_new_mark)
    ImageView mBtnMenuStickerNewMark;

    private EditorMenuBinding binding;

    private MainMenuListener listener;

    /**
     * This holder is handed to the layout as its view model; onResume and refreshStickerNewMark
     * change the layout's state only through overlayHidden.
     */
    private ObservableBooleanHolder menuState = new ObservableBooleanHolder(false);

    public void setListener(MainMenuListener listener) {
        this.listener = listener;
        // The binding is null until onCreateView, so an early listener is only stored here and
        // passed on there.
        if (binding != null) {
            binding.setMenuHandler(listener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainMenuListener) {
            setListener((MainMenuListener) context);
        }
    }

    /**
     * The activity must be a BaseActivity. Injection happens before anything reads
     * preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getAppComponent().inject(this);

        Bundle arguments = getArguments();
        // Without arguments the menu defaults to IMAGE. With arguments that lack "menu_mode",
        // getSerializable returns null and the layout receives a null media type.
        MediaType mediaType = arguments == null ? MediaType.IMAGE : (MediaType) arguments.getSerializable("menu_mode");
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main_menu, container, false);
        binding.setMediaType(mediaType);
        binding.setViewModel(menuState);
        // A listener set after this point is handed to the binding by setListener.
        binding.setMenuHandler(listener);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is re-read on every resume. It uses the same resources, button id and layout id key
        // that refreshStickerNewMark writes.
        menuState.overlayHidden.set(preferences.getAccountPreferences().getButtonShown(getResources(), R.id.editor_menu_main_sticker,
                R.layout.fragment_editor_menu_main));
    }

    public void refreshStickerNewMark() {
        preferences.getAccountPreferences().putButtonShown(getResources(),
                R.id.editor_menu_main_sticker, R.layout.fragment_editor_menu_main);
        // The mark is hidden right away instead of waiting for the next onResume to re-read the
        // preference.
        menuState.overlayHidden.set(true);
    }

    /**
     * The layout calls these methods through setMenuHandler, with one callback per menu entry.
     */
    public interface MainMenuListener {
        void onMemeMenuClicked();

        void onAdjustMenuClicked();

        void onTextMenuClicked();

        void onStickerMenuClicked();

        void onDrawMenuClicked();

        void onFilterMenuClicked();

        void onRotateMenuClicked();

        void onCropMenuClicked();

        void onMosaicMenuClicked();

        void onTrimMenuClicked();
    }
}
