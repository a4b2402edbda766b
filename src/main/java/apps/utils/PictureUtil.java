/*
 * Builds an avatar view: a circular image of the given bitmap, or a default drawable when it is
 * null, layered under a decorative frame image inside a RelativeLayout. setSize derives the frame
 * and picture sizes in dp from a single width, and getCombinedImage converts them to pixels, picks
 * one of four frame drawables from the type argument and the isSelft flag, and offsets the picture
 * inside the frame.
 */
package apps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selnorex.pedometer.UI.CircularImage;
import cn.l11.selnorex.pedometer.activity.R;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class PictureUtil {
    public static final int UPSIDE = 0;
    public static final int DOWNSIDE = 1;
    private int frameWidth;
    private int frameHeight;
    private int picWidth;
    private int picHeight; // frame和pic的宽高
    private Context context;
    private int type = UPSIDE; // 0是上面，1是下面

    public boolean isSelft = false;
    private CircularImage circularImage;
    private ImageView frame;
    private RelativeLayout relativeLayout;

    /**
     * frameWidth is still zero at this point, so setSize applies the default width of 50 dp.
     */
    public PictureUtil(Context context) {
        this.context = context;
        setSize(frameWidth);
    }

    public PictureUtil(Context context, int frameWidth) {
        this.context = context;
        this.frameWidth = frameWidth;
        setSize(frameWidth);
    }

    /**
     * 上下
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only zero is replaced by the default; negative widths pass through. Integer division
     * truncates, so width 60 gives a frame height of 80 and a 48 by 48 picture, while the default
     * 50 gives a height of 66 and a 40 by 40 picture.
     */
    public void setSize(int frameWidth) {
        if (frameWidth == 0) frameWidth = 50; // 默认大小
        this.frameWidth = frameWidth;
        this.frameHeight = 4 * frameWidth / 3; // 头像上边框的大小
        this.picWidth = 4 * frameWidth / 5; // 头像大小
        this.picHeight = 4 * frameWidth/5;
    }

    /**
     * 获取组合好的图片
     */
    public RelativeLayout getCombinedImage(Bitmap bitmap, int type) {
        if (bitmap == null) {
            bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_default_pic);
        }
        // Each call creates new views and overwrites these fields, so they refer only to the most
        // recently built avatar.
        relativeLayout = new RelativeLayout(context);
        circularImage = new CircularImage(context); /* 头像 */
        frame = new ImageView(context); /* 头像框架 */
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(dp2px(frameWidth), dp2px(frameHeight))); // 总大小
        circularImage.setLayoutParams(new ViewGroup.LayoutParams(dp2px(picWidth), dp2px(picHeight))); // 头像大小
        frame.setLayoutParams(new ViewGroup.LayoutParams(dp2px(frameWidth), dp2px(frameHeight))); // 框架大小
        circularImage.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp2px(picWidth), dp2px(picHeight));
        if (type == UPSIDE) {
            if (isSelft) {
                frame.setImageResource(R.drawable.frame); // 上框架
            } else {
                frame.setImageResource(R.drawable.frame1);
            }
            // Places the picture one tenth of the frame width in from the left and top edges.
            layoutParams.setMargins(dp2px(frameWidth) / 10, dp2px(frameWidth) / 10, 0, 0);// 头像摆放位置
        }else if (type==DOWNSIDE){
            if (isSelft) {
                frame.setImageResource(R.drawable.frame3);
            } else {
                frame.setImageResource(R.drawable.frame2); // 下框架
            }
            // For the lower variant the picture sits one third of the frame height down, keeping
            // the same left inset.
            layoutParams.setMargins(dp2px(frameWidth) / 10,dp2px(frameHeight)/3,0,0);

        }
        circularImage.setLayoutParams(layoutParams);
        relativeLayout.addView(circularImage);
        // Added after the circular image, so the frame is drawn on top of it.
        relativeLayout.addView(frame);
        return relativeLayout;
    }

    /**
     * 根据手机的分辨率从 dp(虚拟素)转成为 px(像素)
     */
    private int dp2px(float dpValue) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel; for example 50 dp at density 2.0 gives 100.5, which
        // truncates to 100 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
