package com.peldelia.emp.client.core.nativeui;

/**
 * 可移动的布局：把自身移动到父容器中的指定位置（像素），during 为动画时长（毫秒）。
 * EmpLinerLayout、EmpAbsoluteLayout 通过修改 margin 实现。
 */
public interface IMoveable {

	/**
	 * 同时移动到 x、y
	 */
	void moveTo(int x, int y, int during);

	/**
	 * 只移动 x
	 */
	void moveToX(int x, int during);

	/**
	 * 只移动 y
	 */
	void moveToY(int y, int during);
}
