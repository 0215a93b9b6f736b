/*
 * Draws a bar chart on a custom View: each data set added through addLine becomes one bar per X
 * label, after which the axes, arrow heads, unit labels and Y ticks are painted on top. The plot
 * size is fixed in onSizeChanged, while bar width and spacing are recomputed in every onDraw from
 * the view width and the labels set with setText, so once a data set is added setText must be
 * called before the view draws. The Y scale is fixed at 100, and the top Y of each drawn bar is
 * recorded in topList for callers to read after a draw.
 */
package com.torsatra.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends View {

	String[] text;// X轴刻度名称
	private int countY = 10;// Y坐标刻度个数

	private Context context;
	private int mWidth; // 主面板宽度
	private int mHeight; // 主面板高度
	public float baseleft = 50, baseRight = 50, gap = 50;
	private int displayWidth;
	private int nomalNum;
	private int lowNum;

	Paint paint = new Paint();
	private String unitX = "";
	private String unitY = "";
	/**
	 * Value that maps to the full plot height; with 100 a value of 50 reaches half of mHeight.
	 */
	private float maxDataY = 1; // y 轴最大数据

	ArrayList<BarChartData> lineList;

	private int spaceLeft = 30; // 主面板左边空白
	private int spaceBottom = 20; // 主面板下边空白

	private int spaceTop = 20; // 主面板上边空白
	private int spaceRight = 20; // 主面板右边空白

	/**
	 * Y of the shared bar baseline, set in drawBar and 0 until a bar has been drawn.
	 */
	private int bottom;
	/**
	 * The bar top Y values of the latest draw.
	 */
	private ArrayList<Float> topList = new ArrayList<Float>();

	public BarChartView(Context context) {
		super(context, null);
		this.context = context;
		lineList = new ArrayList<BarChartData>();
	}

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineList = new ArrayList<BarChartData>();
	}

	private int paintColor = 0;
	private int countLine = 0;
	private int tagX = 1;

	/**
	 * Returns the live list, which onDraw clears and refills with one entry per label for each
	 * data set, in drawing order.
	 */
	public List<Float> getTopList() {
		return topList;
	}

	public int getMarkValue1() {
		return nomalNum;
	}

	public void setMarkValue1(int markValue1) {
		this.nomalNum = markValue1;
	}

	public int getMarkValue2() {
		return lowNum;
	}

	public void setMarkValue2(int markValue2) {
		this.lowNum = markValue2;
	}

	public String[] getText() {
		return text;
	}

	public void setText(String[] text) {
		this.text = text;
	}

	public int getbottem() {
		return bottom;
	}

	/**
	 * 获取Y坐标刻度个数
	 */
	public int getCountY() {
		return countY;
	}

	/**
	 * 设置Y坐标刻度个数
	 */
	public void setCountY(int countY) {
		this.countY = countY;
	}

	/**
	 * 获取X轴单位
	 * 
	 * @return 数据单位
	 */
	public String getUnitX() {
		return unitX;
	}

	/**
	 * 设置X轴单位
	 * 
	 * @param unitX
	 *            数据单位
	 */
	public void setUnitX(String unitX) {
		this.unitX = unitX;
	}

	/**
	 * 获取Y轴单位
	 * 
	 * @return 数据单位
	 */
	public String getUnitY() {
		return unitY;
	}

	/**
	 * 设置Y轴单位
	 * 
	 * @param unitY
	 *            数据单位
	 */
	public void setUnitY(String unitY) {
		this.unitY = unitY;
	}

	public void findMaxDataY() {
		maxDataY = 100;
	}

	public int getPaintColor() {
		return paintColor;
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Besides the margins, the height loses 80 more pixels, leaving room below the baseline
		// where X labels are drawn 30 or 50 pixels down; e.g. h 420 gives mHeight 300.
		mWidth = w - spaceLeft - spaceRight;
		mHeight = h - spaceTop - spaceBottom - 80;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int displayWidth = this.getWidth();
		this.displayWidth = displayWidth;
		if (text != null && text.length > 0) {
			// Integer division splits the width less 50 per label; e.g. width 480 and 4 labels
			// give baseRight and gap 107 and baseleft 63.5, so bar i spans 63.5+107i to 107+107i.
			baseRight = (displayWidth - 50) / text.length;
			gap = baseRight;
			baseleft = baseRight / 2 + 10;
		}
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(10);
		topList.clear();
		for (int i = 0; i < countLine; i++) {
			// 画第i组柱状
			drawBar(canvas, lineList.get(i));
		}
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT);
			// 画线
			canvas.drawLine(spaceLeft, mHeight + spaceTop, mWidth + spaceLeft,
					mHeight + spaceTop, paint);
			canvas.drawLine(spaceLeft, mHeight + spaceTop, spaceLeft,
					spaceTop, paint);
			// 画箭头
			int x = mWidth + spaceLeft;
			int y = mHeight + spaceTop;
			drawTriangle(canvas, new Point(x, y), new Point(x - 10, y - 5),
					new Point(x - 10, y + 5));
			canvas.drawText(unitX, x - 15, y + 18, paint);

			x = spaceLeft;
			y = spaceTop;
			drawTriangle(canvas, new Point(x, y), new Point(x - 5, y + 10),
					new Point(x + 5, y + 10));
			canvas.drawText(unitY, x + 12, y + 15, paint);

			int pieceY = mHeight / countY; // Y轴每格高度
			drawBase(canvas, pieceY);
		}
	}

	/**
	 * 画一组柱状及其数值和X轴刻度名称
	 * 
	 * @param canvas
	 *            画布
	 * @param line
	 *            柱状数据
	 */
	private void drawBar(Canvas canvas, BarChartData line) {

		Paint pTag = new Paint();
		pTag.setStrokeWidth(2);
		pTag.setColor(Color.BLACK);
		pTag.setTextSize(10);
		pTag.setAntiAlias(true);

		float[] y = line.getCoordinateY();

		Paint pText = new Paint();
		pText.setColor(Color.BLACK);
		pText.setAntiAlias(true);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.rgb(0, 128, 0));

		paint1.setTextSize(10);

		if (displayWidth >= 480) {
			pTag.setTextSize(15);
			pText.setTextSize(15);
			paint.setTextSize(15);
		} else {
			pTag.setTextSize(10);
			pText.setTextSize(10);
			paint.setTextSize(10);
		}

		// A bar's top is mHeight + 20 - mHeight * value / maxDataY, the 20 matching spaceTop; e.g.
		// mHeight 300 and value 50 give 170, with the base at 320.
		canvas.drawRect(baseleft, mHeight + 20 - mHeight * y[0] / maxDataY,
				baseRight, mHeight + spaceTop, paint1);
		bottom = mHeight + spaceTop;
		this.topList.add(mHeight + 20 - mHeight * y[0] / maxDataY);
		canvas.drawText(text[0], baseleft - 5, mHeight + spaceTop + 30,
				pText);

		canvas.drawText("" + y[0], baseleft - 5, mHeight + 20 - mHeight * y[0]
				/ maxDataY - 5, pTag);

		// Loops over the labels, so each data array needs at least text.length values; bar 0 uses
		// paint1 and the rest use paint, both green.
		for (int it = 1; it < text.length; it++) {
			float left;
			// Three-character labels start 21 pixels left of the bar instead of 5.
			if (text[it].length() == 3) {
				left = baseleft - 21;
			} else {
				left = baseleft - 5;
			}

			paint.setColor(Color.rgb(0, 128, 0));
			paint1.setColor(Color.BLACK);

			canvas.drawRect(baseleft + (gap * it), mHeight + 20 - mHeight * y[it]
					/ maxDataY, gap * it + baseRight, mHeight + spaceTop, paint);

			this.topList.add(mHeight + 20 - mHeight * y[it] / maxDataY);

			// 奇偶错行显示刻度名称
			if (it % 2 == 0) {
				canvas.drawText(text[it], gap * it + left, mHeight + spaceTop
						+ 30, pText);
			} else {
				// Odd-index labels sit 20 pixels below even ones.
				canvas.drawText(text[it], gap * it + left, mHeight + spaceTop
						+ 30 + 20, pText);
			}
			canvas.drawText("" + y[it], baseleft + gap * it - 5, mHeight + 20
					- mHeight * y[it] / maxDataY - 5, pTag);
		}

	}

	/**
	 * 画Y轴刻度线和刻度值
	 * 
	 * @param canvas
	 * @param pieceY
	 *            Y刻度间隔
	 */
	private void drawBase(Canvas canvas, int pieceY) {
		Paint paint2 = new Paint();
		paint2.setStrokeWidth(5);
		paint2.setAntiAlias(true);
		paint2.setTextSize(10);
		paint2.setColor(Color.BLACK);

		Paint paint1 = new Paint();
		paint1.setStrokeWidth(3);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.GRAY);

		// Draws countY ticks up from the baseline labelled (int)(maxDataY * j / countY); with
		// mHeight 300 and countY 10, labels 0 to 90 sit 30 pixels apart and no tick marks 100.
		for (int j = 0; j < countY; j++) {
			// 画Y刻度线

			canvas.drawLine(
					spaceLeft - 5,
					mHeight + spaceTop - pieceY * j,
					spaceLeft,
					mHeight + spaceTop - pieceY * j,
					paint1);
			paint2.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("" + (int) (maxDataY * j / countY), spaceLeft - 12,
					mHeight + spaceTop - pieceY * j + 5, paint2);

		}

	}

	/**
	 * 画箭头
	 * 
	 * @param canvas
	 *            画布
	 * @param p1
	 *            第一个顶角坐标
	 * @param p2
	 *            第二个顶角坐标
	 * @param p3
	 *            第三个顶角坐标
	 */
	private void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3) {
		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		path.close();
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/**
	 * 添加一组柱状数据
	 * 
	 * @param lineName
	 *            名称
	 * @param dataY
	 *            Y轴数据
	 */
	public void addLine(String lineName, float[] dataY) {

		// countLine and lineList grow together only here, which onDraw relies on when it reads
		// lineList up to countLine.
		countLine++;
		lineList.add(new BarChartData(dataY));
		findMaxDataY();
	}
}
