package com.tortelio.enumeration;

/**
 * 立方体脸面向的枚举类型
 *
 */
public enum PLCubeFaceOrientation {
	/** 前 */
    PLCubeFaceOrientationFront,
	/** 后 */
    PLCubeFaceOrientationBack,
	/** 左 */
    PLCubeFaceOrientationLeft,
	/** 右 */
    PLCubeFaceOrientationRight,
	/** 上 */
    PLCubeFaceOrientationUp,
	/** 下 */
    PLCubeFaceOrientationDown,
	/** 脸面向的枚举类型最大值 */
    PLCubeFaceOrientationMax
}
