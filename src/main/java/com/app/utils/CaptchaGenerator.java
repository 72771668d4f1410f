/*
 * Draws a random four-character code on a small bitmap and keeps that code so a caller can compare
 * user input with getCode. createBitmap makes a new code, paints each character with its own
 * random colour, weight, skew and position, then adds three random lines. getInstance hands out
 * one lazily created shared instance, so getCode returns whatever the most recent createBitmap
 * call produced.
 */
package com.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {

    // 验证码常量
    private static final int CODE_LENGTH = 4;                   // 字符个数
    private static final int TEXT_SIZE = 40;                    // 字体大小
    private static final int NOISE_LINE_COUNT = 3;              // 干扰线条数
    private static final int IMAGE_WIDTH = 120;                 // 验证码图片宽度，最小宽度
    private static final int IMAGE_HEIGHT = 84;                 // 验证码图片高度，最小高度

    private static final int COLOR_DIVISOR_DEFAULT = 1;         // 色彩分量因子（默认）
    private static final int COLOR_DIVISOR_LINE = 2;            // 色彩分量因子（干扰线）
    private static final int TEXT_Y_BASE = 50;                  // 字符Y坐标基准值
    private static final int TEXT_Y_RANGE = 20;                 // 字符Y坐标随机范围

    // 生成验证码的字符集
    private static final char[] CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    };

    // 背景颜色池
    private static final int[] BACKGROUND_COLORS = {
            Color.rgb(230, 251, 236)
    };

    private static CaptchaGenerator instance;                   // 单例对象
    private int imageWidth = IMAGE_WIDTH;
    private int imageHeight = IMAGE_HEIGHT;
    private String code;                                        // 随机取得的字符串
    private Random random = new Random();                       // 随机数生成器
    private int charX;                                          // 字符X坐标
    private int charY;                                          // 字符Y坐标

    /**
     * Each of the four characters is drawn independently from the 34-character set, so repeats can
     * occur.
     */
    private String generateCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    private int randomColor() {
        return randomColorScaled(COLOR_DIVISOR_DEFAULT);
    }

    /**
     * 字符X坐标随机增量，Y坐标保持在中间区域
     */
    private void advanceCharPosition() {
        // charX grows by 1 or 2 per character, so after four characters the extra offset lies
        // between 4 and 8 pixels; charY is a baseline from 50 to 69 in the 84-pixel-high image.
        charX += random.nextInt(2) + 1;
        charY = random.nextInt(TEXT_Y_RANGE) + TEXT_Y_BASE;
    }

    public Bitmap createBitmap() {
        // X坐标初始化为0，相对左边的偏移量，Y坐标随机偏移量，在中间显示字符
        charX = 0;

        // 随机产生验证码
        code = generateCode();

        Bitmap bp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bp);

        // 区域背景颜色，如果画布太大，字体不居中显示
        c.drawColor(BACKGROUND_COLORS[random.nextInt(BACKGROUND_COLORS.length)]);
        Paint paint = new Paint();
        paint.setTextSize(TEXT_SIZE);

        // x starts 5 pixels in from the left edge and grows by each character's measured width.
        int x = 5;
        for (int i = 0; i < code.length(); ++i) {
            setupTextPaint(paint);

            // 字符X坐标随机增量，Y坐标保持在中间区域
            advanceCharPosition();

            c.drawText(code.charAt(i) + "", charX + x, charY, paint);
            // charX is added only when drawing, so x holds just the widths of the earlier
            // characters.
            x += paint.measureText(code.charAt(i) + "");
        }

        for (int i = 0; i < NOISE_LINE_COUNT; i++) {
            drawNoiseLine(c, paint);
        }

        c.save();                           // 保存
        c.restore();                        // 恢复

        return bp;
    }

    /**
     * Null until createBitmap has run at least once.
     */
    public String getCode() {
        return code;
    }

    /**
     * 绘制干扰线
     */
    private void drawNoiseLine(Canvas c, Paint paint) {
        // Divisor 2 halves each channel to the range 0 to 127, so the lines come out darker on
        // average than the text colours.
        int color = randomColorScaled(COLOR_DIVISOR_LINE);
        int startx = random.nextInt(imageWidth);
        int starty = random.nextInt(imageHeight);
        int endx = random.nextInt(imageWidth);
        int endy = random.nextInt(imageHeight);
        paint.setStrokeWidth(1);
        paint.setColor(color);

        // 干扰线用其他颜色
        c.drawLine(startx, starty, endx, endy, paint);
    }

    private int randomColorScaled(int divisor) {
        return Color.rgb(
                random.nextInt(256) / divisor,
                random.nextInt(256) / divisor,
                random.nextInt(256) / divisor
        );
    }

    private void setupTextPaint(Paint paint) {
        paint.setColor(randomColor());
        paint.setFakeBoldText(random.nextBoolean()); // true为粗体，false为非粗体
        // nextInt(5) gives 0 to 4 and integer division by 4 yields 0 for 0 to 3 and 1 only for 4,
        // so after the sign flip and the division by 3 the skew is 0 or plus or minus one third.
        float skew = random.nextInt(5) / 4;
        boolean reversal = random.nextBoolean();    // 随机决定倾斜方向
        if (!reversal) {
            skew = -skew;
        }
        paint.setTextSkewX(skew / 3);               // float类型参数，负数表示右斜，正数左斜
    }
}
