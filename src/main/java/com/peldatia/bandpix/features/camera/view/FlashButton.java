/*
 * A camera-toolbar button that cycles through a list of flash modes on each tap and shows the
 * matching icon. It registers with the shared camera controller as a state callback, and when the
 * camera opens it applies the selected mode, or "off" when flash can't be used. setFlashModeType
 * must run before any tap, draw-mode change or getFlashMode call, because those index into the
 * mode array that only it fills. Every change goes through applyFlashMode, which sets the mode on
 * the camera when supported and posts the icon update to the view's message queue.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.view.base.RotateImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class FlashButton extends RotateImageView implements CameraAdapter.StateCallback {

    /**
     * Shared camera controller from the singleton holder; this button both queries it and pushes
     * flash settings into it.
     */
    private CameraAdapter cameraController = CameraHolder.getInstance();

    private DrawMode drawMode = DrawMode.WHITE;

    /**
     * Modes the button cycles through, as produced by FlashMode.filter; null until
     * setFlashModeType is first called.
     */
    private FlashMode[] flashModes;

    private FlashMode flashMode = FlashMode.OFF;

    /**
     * Position in flashModes of the selected mode; reset to 0 whenever the mode set changes.
     */
    private int flashModeIndex;

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashButton(Context context) {
        super(context);
        init();
    }

    /**
     * Hooks this view into camera open/close events and into the generated binding, which routes
     * clicks to switchFlashModes.
     */
    private void init() {
        cameraController.addStateCallback(this);
        ButterKnife.bind(this);
    }

    /**
     * Picks the white or gray icon of the mode at index in flashModes, according to the current
     * draw mode.
     */
    private int getIconResource(int index) {
        switch (drawMode) {

            case WHITE:
                return flashModes[index].getWhiteIconRes();

            case GRAY:
                return flashModes[index].getGrayIconRes();

            default:
                return flashModes[index].getWhiteIconRes();
        }
    }

    /**
     * If the controller reports the mode name as supported, it is applied and the given icon is
     * shown; otherwise the camera is left as is and the icon of flashModes[0] is shown, which is
     * OFF in both mode sets since filter keeps declaration order. The icon change is posted so it
     * runs on the thread that owns the view, whatever thread calls this.
     */
    private void applyFlashMode(final String modeName, final int iconRes) {

        Runnable uiWork = null;

        if (cameraController.isFlashModeSupported(modeName)) {
            cameraController.setFlashMode(modeName);

            uiWork = new Runnable() {
                @Override
                public void run() {
                    setImageResource(iconRes);
                }
            };

        } else {
            uiWork = new Runnable() {
                @Override
                public void run() {
                    setImageResource(getIconResource(0));
                }
            };
        }

        post(uiWork);
    }

    private void updateFlashIcon() {

        String modeName;
        int iconResource;
        // Without a usable flash (no camera, no parameters or flash list, front camera, or no
        // flash unit) the camera gets "off" but flashModeIndex is kept, so the choice returns once
        // flash is available again.
        if(isFlashAvailable()){
            modeName = flashModes[flashModeIndex].modeName;
            iconResource = getIconResource(flashModeIndex);
        }else{
            modeName = FlashMode.OFF.modeName;
            iconResource = getIconResource(0);
        }

        applyFlashMode(modeName, iconResource);
    }

    /**
     * The chain stops at the first failed check, so getParameters is only called once getCamera is
     * non-null.
     */
    private boolean isFlashAvailable() {
        return cameraController.getCamera() != null
                && cameraController.getCamera().getParameters() != null
                && cameraController.getCamera().getParameters().getSupportedFlashModes() != null
                && !cameraController.isFrontFacing()
                && cameraController.hasFlash();
    }

    public String getFlashMode() {
        return flashModes[flashModeIndex].modeName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraController.addStateCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cameraController.removeStateCallback(this);
    }

    /**
     * Each time the camera opens, the selected mode is re-applied to it.
     */
    @Override public void onOpened() {
        updateFlashIcon();
    }

    @Override public void onClosed() {
        //do nothing
    }

    /**
     * Swaps the icon variant and re-applies the selected mode so the icon redraws in the new
     * color.
     */
    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
        applyFlashMode(flashModes[flashModeIndex].modeName,getIconResource(flashModeIndex));
    }

    public void setFlashModeType(FlashMode.FlashModeSet modeSet) {
        // When the filtered set equals the current one the position is kept; otherwise it returns
        // to 0 so it can't point past a shorter set, e.g. index 3 (TORCH) of the 4 default modes
        // would be out of range for the 2 MUTE modes. On the first call flashModes is null, so the
        // arrays differ and the index starts at 0.
        if(!Arrays.equals(FlashMode.filter(modeSet), flashModes)){
            flashModeIndex  = 0;
        }
        this.flashModes = FlashMode.filter(modeSet);
        applyFlashMode(flashModes[flashModeIndex].modeName, getIconResource(flashModeIndex));
    }

    @OnClick public void switchFlashModes() {

        // Taps are ignored on the front camera.
        if (cameraController.isFrontFacing()) {
            return;
        }

        // Advances cyclically: with the 4 default modes, index 3 (TORCH) wraps to (3+1)%4 = 0
        // (OFF); with the 2 MUTE modes it alternates between OFF and TORCH.
        flashModeIndex = (flashModeIndex + 1) % flashModes.length;
        applyFlashMode(flashModes[flashModeIndex].modeName, getIconResource(flashModeIndex));
    }

    /**
     * Each constant pairs the flash mode string handed to the camera controller with white and
     * gray icon resources, and a flag saying whether it is offered in the MUTE set.
     */
    public enum FlashMode {

        //@formatter:off
        OFF("off" , R.drawable.btn_camera_flash_off_w , R.drawable.btn_camera_flash_off_b, true ),
        ON	("on"   , R.drawable.btn_camera_flash_on_w  , R.drawable.btn_camera_flash_on_b , false),
        AUTO("auto" , R.drawable.btn_camera_flash_auto_w, R.drawable.btn_camera_flash_auto_b, false),
        TORCH("torch" , R.drawable.btn_camera_flashlight_w, R.drawable.btn_camera_flashlight_b, true);
        //@formatter:on

        private String modeName;
        private int    whiteIconRes;
        private int    grayIconRes;
        private boolean supportsMute;

        FlashMode(String modeName, int whiteIconRes, int grayIconRes , boolean supportsMute) {
            this.modeName = modeName;
            this.whiteIconRes = whiteIconRes;
            this.grayIconRes = grayIconRes;
            this.supportsMute = supportsMute;
        }

        /*
        MUTE 모드에서는 아래 두개의 모드만 제공
        off, torch
         */
        public enum FlashModeSet{
            DEFAULT,
            MUTE,
        }

        /**
         * DEFAULT (and any other value) returns every constant in declaration order; MUTE returns
         * only those with supportsMute, in the same order, so OFF stays first in both.
         */
        public static FlashMode[] filter(FlashModeSet modeSet){
            FlashMode[] flashModes = FlashMode.values();
            ArrayList<FlashMode> result = new ArrayList<>();

            switch (modeSet){
                case DEFAULT:
                    return flashModes;

                case MUTE:
                    for(FlashMode mode : flashModes){
                        if(mode.supportsMute){
                            result.add(mode);
                        }
                    }
                    return result.toArray(new FlashMode[result.size()]);

                default:
                    return flashModes;
            }

        }
        public int getWhiteIconRes() {
            return whiteIconRes;
        }

        public int getGrayIconRes() {
            return grayIconRes;
        }
    }

    /**
     * Selects which icon variant getIconResource returns.
     */
    public enum DrawMode {
        WHITE, GRAY
    }
}
