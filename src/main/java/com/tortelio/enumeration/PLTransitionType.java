package com.tortelio.enumeration;

/**
 * 图形切换动画的枚举类型
 *
 */
public enum PLTransitionType {
	/** 淡入 */
    PLTransitionTypeFadeIn,
	/** 淡出 */
    PLTransitionTypeFadeOut,
	/** 放大 */
    PLTransitionTypeZoomIn,
	/** 缩小 */
    PLTransitionTypeZoomOut
}
