/*
 * Draws one line of text centred in a box set by setLayout. draw sizes the text from the box
 * height each time, so setLayout has to run before draw for the text to have any size.
 */
package com.pelrelio.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 时间线上的文字标签：在 setLayout 给出的框内居中绘制一行文字
 */
class TextLabel {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private float left, top, width, height;

	TextLabel(Context context, int color) {
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	void setText(String text) {
		this.text = text;
	}

	void setColor(int color) {
		paint.setColor(color);
	}

	/**
	 * 框宽 w 高 h；(alignX, alignY) 为框内锚点（自左、自下的比例），锚点放在 (x, y)
	 */
	void setLayout(int x, int y, float alignX, float alignY, int w, int h) {
		width = w;
		height = h;
		left = x - alignX * w;
		// alignY counts up from the bottom edge: x=100, y=50, alignX=0.5, alignY=0, w=40, h=20
		// give left 80 and top 30.
		top = y + alignY * h - h;
	}

	void draw(Canvas canvas) {
		paint.setTextSize(height * 0.6f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, left + width / 2, top + (height - fm.bottom - fm.top) / 2, paint);
	}
}
