/*
 * Shows the four collage border option buttons (color, thickness, roundness and frame), lights the
 * tapped one and reports the choice to the hosting context. Clicks reach the handler methods
 * through the ButterKnife bindings. Each handler first swaps the button images through
 * highlightMenu and then calls the MenuListener. The listener is taken from the Context in
 * onAttach, and only if that context implements MenuListener.
 */
package com.peldatia.bandpix.features.collage;

import android.content.Context;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

public class CollageMainMenuFragment extends BaseFragment {

    public enum MenuOption {
         COLOR, THICK, ROUND, FRAME
    }

    @BindView(R.id.collage_border_color)
    ImageView mColor;
    @BindView(R.id.collage_border_thick)
    ImageView mThick;
    @BindView(R.id.collage_border_round)
    ImageView mRound;
    @BindView(R.id.collage_border_frame)
    ImageView mFrame;

    /**
     * Holds the attaching context when it implements MenuListener and stays null otherwise. Every
     * click handler below calls it directly.
     */
    private CollageMainMenuFragment.MenuListener menuListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollageMainMenuFragment.MenuListener) {
            this.menuListener = (CollageMainMenuFragment.MenuListener) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_collage_menu_main;
    }

    /**
     * Each handler highlights before notifying, so the listener sees the button images already
     * updated.
     */
    @OnClick(R.id.collage_border_color)
    void onColor() {
        highlightMenu(MenuOption.COLOR);
        menuListener.onMenuOptionSelected(MenuOption.COLOR);
    }

    @OnClick(R.id.collage_border_thick)
    void onThickness() {
        highlightMenu(MenuOption.THICK);
        menuListener.onMenuOptionSelected(MenuOption.THICK);
    }

    @OnClick(R.id.collage_border_round)
    void onRound() {
        highlightMenu(MenuOption.ROUND);
        menuListener.onMenuOptionSelected(MenuOption.ROUND);
    }

    @OnClick(R.id.collage_border_frame)
    void onFrame() {
        highlightMenu(MenuOption.FRAME);
        menuListener.onMenuOptionSelected(MenuOption.FRAME);
    }

    /**
     * Resets all four buttons to their off images before turning one on, so one button appears
     * selected after each call. For example, THICK after COLOR turns color off and thickness on.
     */
    private void highlightMenu(MenuOption option) {
        mColor.setImageResource(R.drawable.btn_collage_color_off);
        mThick.setImageResource(R.drawable.btn_collage_thickness_off);
        mRound.setImageResource(R.drawable.btn_collage_radious_off);
        mFrame.setImageResource(R.drawable.btn_collage_frame_off);

        switch (option) {
            case COLOR:
                mColor.setImageResource(R.drawable.btn_edit_color_on);
                break;
            case THICK:
                mThick.setImageResource(R.drawable.btn_collage_thickness_on);
                break;
            case ROUND:
                mRound.setImageResource(R.drawable.btn_collage_radius_on);
                break;
            case FRAME:
                mFrame.setImageResource(R.drawable.btn_collage_frame_on);
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host context to receive the option that was tapped.
     */
    public interface MenuListener {
        void onMenuOptionSelected(MenuOption option);
    }
}
