/*
 * Turns wheel scrolling into damped, momentum-style motion for virtualized controls, through the
 * VirtualFlow scroll bar read by reflection from the skin, and for ScrollPane content, and
 * animates scrollTo requests on table, list and tree controls. Each wheel notch adds a push to
 * slot 0 of a derivative array. A Timeline repeating one 0.6 ms key frame indefinitely decays each
 * slot by its FRICTIONS factor, folds the slots into a running sum, and moves the scroll value by
 * the last slot divided by the content size. comboBox and virtual wait for a skin when none exists
 * yet, and each wired control keeps its own arrays and timelines in lambda closures.
 */
package com.quameria.fx.utils;

import com.quameria.fx.bean.Interpolates;
import com.quameria.java.bean.Callback;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.ref.Ref;
import com.sun.javafx.scene.control.VirtualScrollBar;

import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.util.Duration;

/**
 * <p>平滑滚动
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SmoothScroll {

	/**
	 * 缓动
	 */
	private static final double[] FRICTIONS = { // 阻尼系数
			0.99, 0.1, 0.05, 0.04, 0.03, 0.02,
			0.01, 0.04,
			0.01,
			0.008, 0.008, 0.008, 0.008,
			0.0006, 0.0005,
			0.00003, 0.00001
	};

	/**
	 * 推进器
	 */
	private static final double[] PUSHES = { 0.5 };

	/**
	 * 自动滚动至目标位置
	 */
	private static final double[] SCROLL_TO_FRICTIONS = Interpolates.EASE_OUT_QUINT.buildBezierPointValue(75L);

	/**
	 * ComboBox 下拉列表平滑虚拟滚动
	 * <p>
	 * Skin 未生成时延迟到 ComboBox 的 Skin 生成后设置虚拟滚动
	 */
	public static void comboBox(ComboBox<?> comboBox) {
		// Without a skin the listView field cannot be read, so the lookup waits for the next skin
		// change; when a skin already exists only that skin is wired and no listener is added.
		if (comboBox.getSkin() == null) {
			// 延迟加载监听
			comboBox.skinProperty().addListener((obs, o, skin) -> {
				try {
					// virtual then waits in turn for the ListView's own skin if it has none;
					// reflection failures surface as RuntimeException.
					ListView<?> listView = Ref.getClassFieldValue(skin, ComboBoxListViewSkin.class, "listView", ListView.class);
					virtual(listView);
				} catch (IllegalAccessException | NoSuchFieldException e) {
					throw new RuntimeException(e);
				}
			});
		} else {
			try {
				ListView<?> listView = Ref.getClassFieldValue(comboBox.getSkin(), ComboBoxListViewSkin.class, "listView", ListView.class);
				virtual(listView);
			} catch (IllegalAccessException | NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 虚拟滚动控件，与 {@link TextArea}、{@link ScrollPane} 实现不同
	 * <p>
	 * 使用 {@link VirtualFlow} 进行虚拟滚动，平滑滚动通过自定义虚拟滚动条滚动实现
	 *
	 * @param control 控件，如 TableView、ListView 等
	 */
	public static void virtual(Control control) {
		if (control.getSkin() == null) {
			// 延迟加载监听
			control.skinProperty().addListener((obs, o, skin) -> {
				try {
					// The VirtualFlow is read from the skin's field named flow.
					VirtualFlow<?> flow = Ref.getFieldValue(skin, "flow", VirtualFlow.class);
					virtual(control, flow);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			});
		} else {
			try {
				VirtualFlow<?> flow = Ref.getFieldValue(control.getSkin(), "flow", VirtualFlow.class);
				virtual(control, flow);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// State for one control lives in locals captured by the lambdas below, so each call installs
	// its own independent handlers and timelines.
	public static void virtual(Control control, VirtualFlow<?> virtualFlow) {
		try {
			VirtualScrollBar vbar = Ref.getFieldValue(virtualFlow, "vbar", VirtualScrollBar.class);
			DoubleProperty theoreticalHeight = new SimpleDoubleProperty(0D); // 理论总高度（Item 数量 * Item 高度）
			DoubleProperty cellHeight = new SimpleDoubleProperty(0D); // 虚拟滚动块 Item 高度
			// Slot 0 receives the wheel pushes and the last slot is the distance moved per frame.
			double[] derivatives = new double[FRICTIONS.length]; // 阻尼
			// One-element array so lambdas can write it; holds the bar value last set by the
			// animation, a thumb drag or a scrollTo target.
			double[] lastVPos = { 0D }; // 竖轴滚动锚点

			vbar.setUnitIncrement(5D);

			// 计算理论总高度
			Callback calcHeight = () -> {
				// Estimated from cell 0 only, e.g. 100 cells of 20 px give 2000; with no cells or
				// no first cell the previous values, initially 0, are kept.
				if (0 < virtualFlow.getCellCount() && virtualFlow.getCell(0) != null) {
					cellHeight.set(virtualFlow.getCell(0).getHeight());
					theoreticalHeight.set(virtualFlow.getCellCount() * cellHeight.get());
				}
			};

			// 动画
			Timeline timeline = new Timeline();

			// 鼠标拖拽，停止动画
			EventHandler<MouseEvent> dragHandler = _ -> timeline.stop();

			// 滚动，使动画继续
			EventHandler<ScrollEvent> scrollHandler = event -> {
				calcHeight.handler();
				// Only content taller than the viewport is animated, yet the event is consumed
				// below either way.
				if (virtualFlow.getHeight() < theoreticalHeight.get()) {
					// Resets the bar to the tracked position before pushing, so a value change
					// made outside this animation does not become the new starting point.
					vbar.valueProperty().set(lastVPos[0]);
					if (event.getEventType() == ScrollEvent.SCROLL) {
						// Positive deltaY gives -1, lowering the value toward the top; PUSHES has
						// one entry, so only slot 0 gains ±0.5, and notches during a running
						// timeline add speed instead of restarting it.
						double direction = 0 < event.getDeltaY() ? -1 : 1;
						for (int j = 0; j < PUSHES.length; j++) {
							derivatives[j] += direction * PUSHES[j];
						}
						if (timeline.getStatus() == Animation.Status.STOPPED) {
							timeline.play();
						}
					}
				}
				// Consuming stops the event from bubbling further up the scene graph.
				event.consume();
			};

			Callback calcScrollKeyFrame = () -> {
				timeline.stop(); // 停止现有动画
				timeline.getKeyFrames().clear(); // 清除现有 KeyFrames
				timeline.getKeyFrames().add(new KeyFrame(Duration.millis(0.6), _ -> {
					// 应用阻尼
					for (int j = 0; j < derivatives.length; j++) {
						derivatives[j] *= FRICTIONS[j];
					}
					// Running sum: each slot gains the one before it. From one +0.5 push, the
					// first frame leaves 0.495 in every slot (dy 0.495); in the second, slot 0 is
					// 0.490 and slot 1 becomes 0.0495 + 0.490 ≈ 0.540, so motion builds before
					// fading.
					for (int j = 1; j < derivatives.length; j++) {
						derivatives[j] += derivatives[j - 1];
					}
					// 更新滚动条位置
					double dy = derivatives[derivatives.length - 1];
					// Pixels become a bar fraction through the estimated total height and are
					// clamped to 0..1; with a 2000 px total the first frame above moves about
					// 0.00025.
					vbar.valueProperty().set(Math.min(Math.max(vbar.getValue() + (dy / theoreticalHeight.get()), 0D), 1D));
					lastVPos[0] = vbar.getValue();
					// 速度足够小时停止
					if (Math.abs(dy) < 0.001) {
						// Reached once the per-frame distance drops below 0.001; the slots keep
						// their tiny residue and the next push restarts the timeline.
						timeline.stop(); // 停止动画
					}
				}));
			};
			// 监听高度与单元格数量
			virtualFlow.heightProperty().addListener((_, _, h) -> {
				calcHeight.handler();
			});
			virtualFlow.cellCountProperty().addListener((_, _, cell) -> {
				vbar.setValue(lastVPos[0]); // 取消新添加数据后的顿挫跳动
				calcHeight.handler();
				calcScrollKeyFrame.handler();
			});

			// 初始化动画和事件
			calcScrollKeyFrame.handler();
			if (vbar.getParent() != null) {
				vbar.getParent().addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
				vbar.getParent().addEventHandler(ScrollEvent.ANY, scrollHandler);
			}
			// Makes a thumb drag the new starting point, since the scroll handler resets the bar
			// to lastVPos before each push.
			vbar.setOnMouseReleased(_ -> lastVPos[0] = vbar.getValue());
			// 更新 VirtualScrollBar 相关监听
			vbar.parentProperty().addListener((_, o, n) -> {
				if (o != null) {
					o.removeEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
					o.removeEventHandler(ScrollEvent.ANY, scrollHandler);
				}
				if (n != null) {
					n.addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
					n.addEventHandler(ScrollEvent.ANY, scrollHandler);
				}
			});

			// 设置时间轴循环次数为无限循环
			timeline.setCycleCount(Timeline.INDEFINITE);

			/*
			 * 辅助滚动：响应控件的 scrollTo 请求
			 */
			// 滚轴
			Timeline scrollToTimeLine = new Timeline();
			// Replaces any running scrollTo animation with frames from the current value to the
			// target row.
			CallbackArg<Integer> buildScrollToFrame = index -> {
				if (scrollToTimeLine.getStatus() == Animation.Status.RUNNING) {
					scrollToTimeLine.stop();
				}
				scrollToTimeLine.getKeyFrames().clear();
				// Measured here too, as scrollTo may come before any layout has measured a cell.
				calcHeight.handler();
				// 起始位置
				double fromValue = vbar.getValue();
				// 目标位置（实际可视区域）
				double offset = virtualFlow.getHeight() / cellHeight.get() * cellHeight.get();
				// The row's top offset over the scrollable range. Example: 20 px cells, 100 cells,
				// 400 px viewport give a range of 1600; index 40 gives 800 / 1600 = 0.5, index 90
				// gives 1.125 and is clamped to 1.
				double toValue = (cellHeight.get() * index) / (theoreticalHeight.get() - offset);
				if (1 <= toValue) {
					// 拖到底
					lastVPos[0] = 1D;
					toValue = 1D;
				}
				// 差值距离
				double between = toValue - fromValue;
				// Recorded before playing, so a wheel scroll during or after the animation
				// continues from the target.
				lastVPos[0] = toValue;
				// Already there: no frames are added and the play call that follows runs an empty
				// timeline.
				if (vbar.getValue() == toValue) {
					return;
				}

				// Frames are spread evenly over about 260 ms; frame i sets fromValue plus between
				// times the i-th curve value, which both branches below compute.
				double keyMillis = 260D / SCROLL_TO_FRICTIONS.length; // 单帧时长
				for (int i = 0; i < SCROLL_TO_FRICTIONS.length; i++) {
					double endValue;
					if (between < 0) {
						endValue = fromValue - Math.abs(between) * SCROLL_TO_FRICTIONS[i];
					} else {
						endValue = fromValue + Math.abs(between) * SCROLL_TO_FRICTIONS[i];
					}
					KeyFrame frame = new KeyFrame(Duration.millis(i * keyMillis), new KeyValue(vbar.valueProperty(), endValue));
					scrollToTimeLine.getKeyFrames().add(frame);
				}
			};
			// 滚轴适配
			if (control instanceof TableView<?> tableView) {
				// Only these four control types get an animated scrollTo, and setOnScrollTo
				// replaces any handler set earlier.
				tableView.setOnScrollTo(event -> {
					buildScrollToFrame.handler(event.getScrollTarget());
					scrollToTimeLine.play();
				});
			}
			if (control instanceof ListView<?> listView) {
				listView.setOnScrollTo(event -> {
					buildScrollToFrame.handler(event.getScrollTarget());
					scrollToTimeLine.play();
				});
			}
			if (control instanceof TreeView<?> treeView) {
				treeView.setOnScrollTo(event -> {
					buildScrollToFrame.handler(event.getScrollTarget());
					scrollToTimeLine.play();
				});
			}
			if (control instanceof TreeTableView<?> treeTableView) {
				treeTableView.setOnScrollTo(event -> {
					buildScrollToFrame.handler(event.getScrollTarget());
					scrollToTimeLine.play();
				});
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 随着 {@link TextArea} Skin 的加载完成，对应的包含的 ScrollPane 也会被加载出来
	 *
	 * @param textArea 文本框控件
	 */
	public static void textarea(TextArea textArea) {
		// Only the vertical axis is smoothed.
		reflectSkin(textArea, "scrollPane");
	}

	/**
	 * 基于反射选择控件 Skin 内部的 ScrollPane 字段，并对其应用 {@link SmoothScroll#scrollPaneV(ScrollPane)}
	 * <p>
	 * 注意：该字段名必须是控件 Skin 中直接声明的 ScrollPane 字段
	 *
	 * @param control   控件
	 * @param fieldName 字段名
	 */
	public static void reflectSkin(Control control, String fieldName) {
		// Skin 已存在时直接应用
		if (control.getSkin() != null) {
			// An existing skin is wired now, and the listener below also handles every later skin.
			try {
				ScrollPane scrollPane = Ref.getFieldValue(control.getSkin(), fieldName, ScrollPane.class);
				scrollPaneV(scrollPane);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("not found reflect control ScrollPane", e);
			}
		}
		control.skinProperty().addListener((_, _, skin) -> {
			try {
				ScrollPane scrollPane = Ref.getFieldValue(skin, fieldName, ScrollPane.class);
				scrollPaneV(scrollPane);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("not found reflect control ScrollPane", e);
			}
		});
	}

	/**
	 * 平滑滚动 ScrollPane
	 *
	 * @param scrollPane ScrollPane
	 */
	public static void scrollPane(ScrollPane scrollPane) {
		// Two independent setups; vertical wheel events with deltaX 0 are ignored by the
		// horizontal one.
		scrollPane(scrollPane, scrollPane.vvalueProperty(), Bounds::getHeight);
		scrollPane(scrollPane, scrollPane.hvalueProperty(), Bounds::getWidth);
	}

	/**
	 * 平滑纵向滚动 ScrollPane
	 *
	 * @param scrollPane ScrollPane
	 */
	public static void scrollPaneV(ScrollPane scrollPane) {
		scrollPane(scrollPane, scrollPane.vvalueProperty(), Bounds::getHeight);
	}

	/**
	 * 平滑横向滚动 ScrollPane
	 *
	 * @param scrollPane ScrollPane
	 */
	public static void scrollPaneH(ScrollPane scrollPane) {
		scrollPane(scrollPane, scrollPane.hvalueProperty(), Bounds::getWidth);
	}

	/**
	 * 平滑滚动 ScrollPane
	 *
	 * @param scrollPane     应用控件
	 * @param scrollProperty 滚动属性
	 * @param sizeFunc       尺寸计算，即代表计算纵向滚动或者是横向
	 */
	public static void scrollPane(ScrollPane scrollPane, DoubleProperty scrollProperty, Function<Bounds, Double> sizeFunc) {
		// Nothing is wired without content, and content set later is not picked up.
		if (scrollPane.getContent() == null) {
			return;
		}
		double[] derivatives = new double[FRICTIONS.length]; // 阻尼
		Timeline timeline = new Timeline(); // 动画
		EventHandler<MouseEvent> dragHandler = _ -> timeline.stop();
		EventHandler<ScrollEvent> scrollHandler = event -> {
			// The horizontal value follows deltaX (a sideways wheel, or shift with the wheel), the
			// vertical one deltaY; an event without a delta on this axis is left to others.
			double delta = scrollProperty == scrollPane.hvalueProperty() ? event.getDeltaX() : event.getDeltaY();
			// Only a nonzero delta on this axis pushes and consumes, so other events keep
			// bubbling.
			if (event.getEventType() == ScrollEvent.SCROLL && delta != 0) {
				int direction = 0 < delta ? -1 : 1;
				for (int i = 0; i < PUSHES.length; i++) {
					derivatives[i] += direction * PUSHES[i];
				}
				if (timeline.getStatus() == Animation.Status.STOPPED) {
					timeline.play();
				}
				event.consume();
			}
		};
		// Handlers sit on the content's parent and follow it through the listener below when the
		// content moves.
		if (scrollPane.getContent().getParent() != null) {
			scrollPane.getContent().getParent().addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
			scrollPane.getContent().getParent().addEventHandler(ScrollEvent.ANY, scrollHandler);
		}
		scrollPane.getContent().parentProperty().addListener((_, o, n) -> {
			if (o != null) {
				o.removeEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
				o.removeEventHandler(ScrollEvent.ANY, scrollHandler);
			}
			if (n != null) {
				n.addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
				n.addEventHandler(ScrollEvent.ANY, scrollHandler);
			}
		});
		timeline.getKeyFrames().add(new KeyFrame(Duration.millis(0.6), _ -> {
			for (int i = 0; i < derivatives.length; i++) {
				derivatives[i] *= FRICTIONS[i];
			}
			for (int i = 1; i < derivatives.length; i++) {
				derivatives[i] += derivatives[i - 1];
			}
			double dy = derivatives[derivatives.length - 1];
			// Uses the content's own height or width; a zero size skips the move after this
			// frame's decay, leaving the timeline running.
			double size = sizeFunc.apply(scrollPane.getContent().getLayoutBounds());
			if (size <= 0D) {
				return;
			}
			// Clamped to 0..1, the ScrollPane's default value range.
			scrollProperty.set(Math.min(Math.max(scrollProperty.get() + (dy / size), 0D), 1D));
			if (Math.abs(dy) < 0.001) {
				timeline.stop();
			}
		}));
		timeline.setCycleCount(Timeline.INDEFINITE);
	}
}
