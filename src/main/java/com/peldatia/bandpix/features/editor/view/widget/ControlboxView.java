package com.peldatia.bandpix.features.editor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;

/**
 * 스테이지에 보여지는 이미지나 글자 등을 조절할 수 있는 핸들을 가지고 있는 Box 입니다.
 * <p>
 * <p>다음과 같은 핸들을 가지고 있습니다.
 * <ul>
 * <li>삭제 : 스테이지에서 아이템을 삭제합니다.</li>
 * <li>수정 : 아이템 유형에 알맞는 수정 화면을 표시합니다.</li>
 * <li>변형 : 아이템을 이동, 회전, 확대/축소 할 수 있습니다.</li>
 * <li>사각형 조정 : 아이템을 감싸고 있는 사각형을 조절할 수 있습니다.</li>
 * <li>사각형 조정 : 아이템을 감싸고 있는 사각형을 조절할 수 있습니다.</li>
 * </ul>
 */
public class ControlboxView extends FrameLayout {

    /**
     * The box image is bound but has no getter, so only the five handles are reachable from
     * outside.
     */
    @BindView(R.id.editor_control_box) ImageView mControlBox;
    @BindView(R.id.editor_control_delete) ImageView mDeleteButton;
    @BindView(R.id.editor_control_transform) ImageView mTransformButton;
    @BindView(R.id.editor_control_edit) ImageView mEditButton;
    @BindView(R.id.editor_control_width) ImageView mWidthButton;
    @BindView(R.id.editor_control_height) ImageView mHeightButton;

    public ControlboxView(Context context) {
        super(context);
        inflateAndBind();
    }

    public ControlboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateAndBind();
    }

    public ControlboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateAndBind();
    }

    /**
     * The layout is attached to this view, so each call adds another full set of handles. Binding
     * must follow inflation, because the handle ids are looked up among the newly inflated
     * children.
     */
    public void inflateAndBind() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_editor_controlbox, this, true);
        // Binding fills every @BindView field. A handle id missing from the layout makes binding
        // fail here rather than leaving the field null.
        ButterKnife.bind(this);
    }

    /**
     * 아이템 삭제 핸들을 반환합니다.
     *
     * @return 아이템 삭제 핸들
     */
    public ImageView getDeleteButton() {
        return mDeleteButton;
    }

    /**
     * 아이템 수정 핸들을 반환합니다.
     *
     * @return 아이템 수정 핸들
     */
    public ImageView getEditButton() {
        return mEditButton;
    }

    /**
     * 아이템 높이 조절 핸들을 반환합니다.
     *
     * @return 아이템 높이 조절 핸들
     */
    public ImageView getHeightButton() {
        return mHeightButton;
    }

    /**
     * 아이템 변형 핸들을 반환합니다.
     *
     * @return 아이템 변형 핸들
     */
    public ImageView getTransformButton() {
        return mTransformButton;
    }

    /**
     * 아이템 너비 조절 핸들을 반환합니다.
     *
     * @return 아이템 너비 조절 핸들
     */
    public ImageView getWidthButton() {
        return mWidthButton;
    }
}
