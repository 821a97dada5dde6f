/*
 * Checks the generated binding of fragment_main_menu with an image media type. The crop item shows
 * and the video trim group is gone. Clicks on menu items reach the handler as listener calls, in
 * order. Setting overlayHidden to true hides the sticker's new mark once the bindings run again.
 */
package com.peldatia.bandpix.binding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.media.MediaType;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.ObservableBooleanHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorMenuBindingTest {

    @Test
    public void mainMenuFromMapperDispatchesClicksToHandler() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for the listener and records the name of each method the
        // binding calls on it, so the calls list shows which handler method each click reached and
        // in what order.
        MainMenuFragment.MainMenuListener handler = (MainMenuFragment.MainMenuListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MainMenuFragment.MainMenuListener.class},
                (proxy, method, args) -> calls.add(method.getName()));
        ObservableBooleanHolder state = new ObservableBooleanHolder(false);

        EditorMenuBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.fragment_main_menu, null, false);
        binding.setMediaType(MediaType.IMAGE);
        binding.setViewModel(state);
        binding.setMenuHandler(handler);
        // Applies the variables set above at once, instead of waiting for the next frame, so the
        // visibility checks below see the bound state.
        binding.executePendingBindings();

        View root = binding.getRoot();
        assertEquals(View.VISIBLE, root.findViewById(R.id.editor_menu_main_crop).getVisibility());
        // The GONE visibility is checked on the trim item's third ancestor, the group that
        // contains it, not on the item itself.
        assertEquals(View.GONE, ((View) root.findViewById(R.id.editor_menu_video_trim).getParent().getParent().getParent()).getVisibility());
        root.findViewById(R.id.editor_menu_main_crop).performClick();
        root.findViewById(R.id.editor_menu_main_mosaic).performClick();
        assertEquals("[onCropMenuClicked, onMosaicMenuClicked]", calls.toString());

        state.overlayHidden.set(true);
        // The observable change only marks the binding dirty; executing it again applies the new
        // visibility before the assertion.
        binding.executePendingBindings();
        assertEquals(View.GONE, root.findViewById(R.id.editor_menu_main_sticker_new_mark).getVisibility());
    }
}
