/*
 * Shows a two-button confirm dialog built from a layout resource and reports which button was
 * tapped. The static show methods create a new dialog and attach the callback. They then apply
 * cancelability, window animation and centered gravity, fill in the title and message, and display
 * it. The static dialog field points at the most recently created instance and is cleared in
 * onStop only if it still refers to the stopping dialog. Cancel reports false and dismisses, while
 * OK reports true and leaves the dialog open, so closing it after a confirm is up to the callback
 * or caller through disappear().
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solraren.tibetandroid.R;

/**
 * Custom Confirm Dialog
 */
public class CustomConfirDialog extends Dialog {

    /**
     * Last dialog created by show; a newer call overwrites it, and onStop of an older dialog
     * leaves the newer reference in place.
     */
    private static CustomConfirDialog dialog = null;
    /**
     * 标识：确认，回调方法
     */
    public interface OnConfirmDialogClick {
        void onConfimClick(boolean isConfirm);
    }

    private OnConfirmDialogClick onConfirmDialogClick = null;

    private TextView titleTxtView, messageTxtView = null;
    private Button cancelBtn, okBtn = null;

    public CustomConfirDialog(Context context, int resLayId) {
        super(context);
        init(resLayId);
    }

    public CustomConfirDialog(Context context, int resLayId, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(resLayId);
    }

    public CustomConfirDialog(Context context, int resLayId, int theme) {
        super(context, theme);
        init(resLayId);
    }

    public static CustomConfirDialog show(Context context,
                                          String title
            , String message
            , OnConfirmDialogClick onConfirmDialogClick) {
        // Defaults: cancelable, the dialog_tip layout, the ActivityDialogNoAnim theme, and 0 as
        // the animation id so no window animation is set.
        return show(context,
                title,
                message,
                true,
                R.layout.dialog_tip,
                R.style.ActivityDialogNoAnim,
                0,
                onConfirmDialogClick);
    }

    /**
     * 显示 自定义 确认 Dialog
     *
     * @param context
     * @param title               对话框上面的标题文字
     * @param message             对话框中间的提示文字
     * @param cancelable          对话框是否可取消，触摸对话框之外的地方是否消失
     * @param resLayId            对话框所加载的 XML 
     * @param dialogTheme         对话框的主题
     * @param dialogAnimStyleId   对话框打开的动画效果。为 0 的时候不设置，使用 Dialog默认的动画效果
     * @param onConfirmDialogClick
     * @return 显示的对话框
     */
    public static CustomConfirDialog show(
            Context context,
            String title,
            String message,
            boolean cancelable,
            int resLayId,
            int dialogTheme,
            int dialogAnimStyleId,
            OnConfirmDialogClick onConfirmDialogClick) {
        dialog = new CustomConfirDialog(context, resLayId, dialogTheme);
        // The callback is attached before show, so a tap on the visible dialog always reaches this
        // listener.
        dialog.onConfirmDialogClick = onConfirmDialogClick;
        // 0 keeps the theme's window animation; any other value replaces it.
        if (dialogAnimStyleId != 0) {
            dialog.getWindow().setWindowAnimations(dialogAnimStyleId);
        }
        dialog.setCancelable(cancelable);
        // One flag drives both back-key cancelling and dismissal by touching outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * The layout must contain titleTxtView, messageTxtView, cancelBtn and okBtn, because the
     * buttons get click listeners right after lookup and the setters use all four.
     */
    private void init(int resLayId) {
        setContentView(resLayId);
        titleTxtView = (TextView)findViewById(R.id.titleTxtView);
        messageTxtView = (TextView)findViewById(R.id.messageTxtView);
        cancelBtn = (Button)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmDialogClick != null) {
                    onConfirmDialogClick.onConfimClick(false);
                }
                disappear();
            }
        });
        okBtn = (Button)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, OK does not dismiss; the callback receives true while the dialog
                // is still showing.
                if (onConfirmDialogClick != null) {
                    onConfirmDialogClick.onConfimClick(true);
                }
            }
        });
    }

    /**
     * Null or empty hides the title view; any other text shows it again, even if an earlier call
     * hid it.
     */
    public void setTitle(String title) {
        if (title == null || "".equals(title)) {
            titleTxtView.setVisibility(View.GONE);
        } else {
            titleTxtView.setVisibility(View.VISIBLE);
            titleTxtView.setText(title);
        }
    }

    public void setMessage(String message) {
        messageTxtView.setText(message);
    }

    /**
     * Null hides the button; a later non-null call only sets the text and does not make a hidden
     * button visible again.
     */
    public void setCancelBtnText(String cancelTxt) {
        if (cancelTxt == null) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(cancelTxt);
        }
    }

    /**
     * Same rule as setCancelBtnText, applied to the OK button.
     */
    public void setOkBtnText(String okTxt) {
        if (okTxt == null) {
            okBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(okTxt);
        }
    }

    /**
     * Plain dismiss; the dialog's onStop then clears the static reference if it points at this
     * instance.
     */
    public void disappear() {
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog == this) {
            dialog = null;
        }
    }

}
