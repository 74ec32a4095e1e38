package com.dorbelia.tma.autoload;

public interface Pullable {
	/**
	 * 是否可以下拉刷新
	 */
	boolean canPullDown();

	/**
	 * 是否可以上拉加载
	 */
	boolean canPullUp();
}
