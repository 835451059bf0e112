package com.quameria.fx.utils;

import com.quameria.utils.Digest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * <p>屏幕工具
 */
public class ScreenFX extends Stage {

	// 主屏幕
	public static final Screen primary = Screen.getPrimary();

	// 所有屏幕
	public static final List<Screen> SCREENS = new ArrayList<>(Screen.getScreens());

	static {
		// 屏幕排序，按最小 X 坐标从右至左
		SCREENS.sort((s1, s2) -> (int) (s2.getBounds().getMinX() - s1.getBounds().getMinX()));

		// 监听屏幕变化，动态调整
		Screen.getScreens().addListener((ListChangeListener<Object>) c -> {
			// The list is rebuilt in full on any screen change, so SCREENS keeps mirroring
			// Screen.getScreens() in the same right-to-left order as at class load.
			SCREENS.clear();
			SCREENS.addAll(Screen.getScreens());
			SCREENS.sort((s1, s2) -> (int) (s2.getBounds().getMinX() - s1.getBounds().getMinX()));
		});
	}

	/**
	 * 获取屏幕信息 MD5 校验码
	 *
	 * <p>主要用于存储窗口屏幕是否与上次存储时一致
	 *
	 * @param screen Screen
	 * @return MD5
	 * @throws NoSuchAlgorithmException 获取 MD5 算法失败
	 */
	public static String md5(Screen screen) throws NoSuchAlgorithmException {
		Rectangle2D r = screen.getBounds();
		// The bounds are joined as strings, so the hash changes only when a screen's position or
		// size changes. This lets a saved window tell whether its screen layout still matches.
		return Digest.md5(r.getMinX() + "" + r.getMinY() + r.getMaxX() + r.getMaxY() + r.getWidth() + r.getHeight());
	}

	/**
	 * 通过 XY 坐标获取屏幕，不在任何屏幕逻辑内则返回 null
	 *
	 * @param x X 坐标
	 * @param y Y 坐标
	 * @return 所在屏幕，不在返回 null
	 */
	public static Screen getScreenByXY(double x, double y) {
		// Screens are checked in SCREENS order, so a point on a shared edge resolves to the screen
		// further right.
		for (int i = 0; i < SCREENS.size(); i++) {
			if (isInScreen(SCREENS.get(i), x, y)) {
				return SCREENS.get(i);
			}
		}
		return null;
	}

	/**
	 * 检测坐标点是否不在任何屏幕内
	 * <p>
	 * 通常是由于屏幕被删除或调整，导致程序界面的现存坐标不在新的屏幕分布位置，
	 * 一般需要将窗口恢复居中（的屏幕默认位置）
	 *
	 * @param x 当前的 X 坐标
	 * @param y 当前的 Y 坐标
	 * @return 是否不在任何屏幕内
	 */
	public static boolean outOfScreen(double x, double y) {
		return getScreenByXY(x, y) == null;
	}

	/**
	 * 判断坐标点是否在指定屏幕内
	 *
	 * @param screen 屏幕
	 * @param x      X 坐标
	 * @param y      Y 坐标
	 * @return 是否在
	 */
	public static boolean isInScreen(Screen screen, double x, double y) {
		Rectangle2D r = screen.getBounds();
		// Edges are inclusive, so a point exactly on maxX or maxY counts as inside.
		return !(x < r.getMinX()) && !(r.getMaxX() < x) && !(y < r.getMinY()) && !(r.getMaxY() < y);
	}

	/**
	 * 获取指定屏幕任务栏矩形（绝对布局）
	 *
	 * @param screen 屏幕
	 * @return 任务栏矩形，可能为空
	 */
	public static Bounds getTaskbarBounds(Screen screen) {
		if (screen == null) {
			return null;
		}
		Rectangle2D sb = screen.getBounds();
		Rectangle2D vb = screen.getVisualBounds();
		// The taskbar is the strip between the full and visual bounds, checked top, bottom, left,
		// then right. For example, height 1080 with a visual height of 1040 starting at y 0 gives
		// a bottom strip at y 1040 that is 40 high.
		if (sb.getMinY() < vb.getMinY()) {
			return new BoundingBox(sb.getMinX(), sb.getMinY(), sb.getWidth(), sb.getHeight() - vb.getHeight());
		}
		if (vb.getMaxY() < sb.getMaxY()) {
			return new BoundingBox(sb.getMinX(), vb.getMaxY(), sb.getWidth(), sb.getHeight() - vb.getHeight());
		}
		if (sb.getMinX() < vb.getMinX()) {
			return new BoundingBox(sb.getMinX(), sb.getMinY(), sb.getWidth() - vb.getWidth(), sb.getHeight());
		}
		if (vb.getMaxX() < sb.getMaxX()) {
			return new BoundingBox(vb.getMaxX(), sb.getMinY(), sb.getWidth() - vb.getWidth(), sb.getHeight());
		}
		// Null when the visual bounds fill the whole screen.
		return null;
	}
}
