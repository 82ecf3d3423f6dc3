package cn.jalnezo.curriculum.view;

/**
 * 对话框按钮点击事件接口
 */
public interface OnBtnClickL {
	/** 按钮点击事件 */
	public void onBtnClick();
}
