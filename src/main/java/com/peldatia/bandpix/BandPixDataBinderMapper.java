/*
 * Maps layout resource ids and view tags to data-binding classes for four fragment menu layouts.
 * The static block fills LAYOUT_IDS once, turning each resource id into a local constant from 1 to
 * 4. getDataBinder checks the root view's tag against the expected string before it builds the
 * binding. getLayoutId does the reverse lookup, from tag to resource id. Unknown layouts yield
 * null or 0.
 */
package com.peldatia.bandpix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldatia.bandpix.binding.EditorMenuBindingImpl;
import com.peldatia.bandpix.binding.EditorMenuGifBindingImpl;
import com.peldatia.bandpix.binding.EditorMenuMainBindingImpl;
import com.peldatia.bandpix.binding.MainMenuBinding;

import java.util.ArrayList;
import java.util.List;

public class BandPixDataBinderMapper extends DataBinderMapper {
    private static final int LAYOUT_FRAGMENTEDITORMENUMAIN = 1;

    private static final int LAYOUT_FRAGMENTGIFEDITORMENUMAIN = 2;

    private static final int LAYOUT_FRAGMENTMAINMENU = 3;

    private static final int LAYOUT_FRAGMENTVIDEOEDITORMENUMAIN = 4;

    /**
     * The initial capacity matches the four layouts that the static block adds.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(4);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Holds the one extra mapper that this mapper lists alongside itself.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    static {
        LAYOUT_IDS.put(R.layout.fragment_editor_menu_main, LAYOUT_FRAGMENTEDITORMENUMAIN);
        LAYOUT_IDS.put(R.layout.fragment_gif_editor_menu_main, LAYOUT_FRAGMENTGIFEDITORMENUMAIN);
        LAYOUT_IDS.put(R.layout.fragment_main_menu, LAYOUT_FRAGMENTMAINMENU);
        LAYOUT_IDS.put(R.layout.fragment_video_editor_menu_main, LAYOUT_FRAGMENTVIDEOEDITORMENUMAIN);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and the local constants start at 1, so 0
        // means the layout is not one of the four.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                // A known layout whose root view carries no tag fails at once rather than falling
                // through to null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTEDITORMENUMAIN: {
                    // The tag must match exactly. Any other value for a known layout throws
                    // IllegalArgumentException instead of returning null.
                    if ("layout/fragment_editor_menu_main_0".equals(tag)) {
                        return new EditorMenuMainBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_editor_menu_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTGIFEDITORMENUMAIN: {
                    if ("layout/fragment_gif_editor_menu_main_0".equals(tag)) {
                        return new EditorMenuGifBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gif_editor_menu_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMAINMENU: {
                    if ("layout/fragment_main_menu_0".equals(tag)) {
                        return new EditorMenuBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_main_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTVIDEOEDITORMENUMAIN: {
                    if ("layout/fragment_video_editor_menu_main_0".equals(tag)) {
                        return new MainMenuBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_editor_menu_main is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layouts missing from LAYOUT_IDS.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first root view's tag is checked, and every path through this method
            // returns null.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same result as an unrecognized tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_editor_menu_main_0":
                return R.layout.fragment_editor_menu_main;
            case "layout/fragment_gif_editor_menu_main_0":
                return R.layout.fragment_gif_editor_menu_main;
            case "layout/fragment_main_menu_0":
                return R.layout.fragment_main_menu;
            case "layout/fragment_video_editor_menu_main_0":
                return R.layout.fragment_video_editor_menu_main;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The variable ids the binding classes notify: 0 stands for every property.
        String[] names = {"_all", "mediaType", "menuHandler", "viewModel"};
        // Ids outside 0 to 3 give null; for example, 4 or -1 returns null.
        return localId >= 0 && localId < names.length ? names[localId] : null;
    }
}
