/*
 * Takes a photo with the system camera and processes the saved file. cameraMethod gets a
 * timestamped path from getImgPath, stores it in the static strImgPath and tells the camera app to
 * write there. showPic later reads that same strImgPath, so it must run only after cameraMethod
 * for the same photo. It shrinks the picture, adds it to the gallery, shows it rotated by the EXIF
 * angle from getBitmapDegree and returns it Base64-encoded. clearCacheImage empties the folder
 * that getImagePath names.
 */
package apps.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import cn.selnorex.pedometer.application.GlobalApp;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.tencent.bugly.crashreport.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照的回调，保存图片
 * 
 * @ClassName CaremaUtil
 */
@Instrumented
public class CaremaUtil {

    private static File out;
    /**
     * Shared between cameraMethod and showPic; it stays empty until getImgPath first runs.
     */
    public static String strImgPath = "";// 带路径和文件名
    public static String imgPath = "";// 带路径，没有文件名

    /**
     * 开始拍照，得到文件夹路径和文件名
     * 
     * @param context
     * @param resultCode
     */
    public static String cameraMethod(Activity context, int resultCode) {
        // Any failure while building the intent or starting the camera is only logged. The method
        // still returns the name held in strImgPath, which may be left from an earlier call or
        // empty if none was set.
        try {
            // 启动MediaStore照相应用，调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Environment.getExternalStorageState();
            strImgPath = getImgPath();
            File file = new File(strImgPath);
            Uri u = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            // The value passed as resultCode is the request code that Android hands back to the
            // activity's onActivityResult.
            context.startActivityForResult(intent, resultCode);// 采用ForResult打开
            Logger.i("", "imageName---" + CaremaUtil.getImageName());
        } catch (Exception e) {
            Log.e("", "准备拍照时出现异常 ： " + e.getMessage());
        }
        // The name is read back from strImgPath, the file the camera writes.
        return new File(strImgPath).getName();
    }

    /**
     * 获取文件路径和文件名
     * 
     * @return
     */
    public static String getImgPath() {
        imgPath = getImagePath();
        Logger.i("", "图片存放的路径-----" + imgPath);
        String imageName = getImageName();
        Logger.i("", "图片全名路径---" + imageName);
        try {
            out = new File(imgPath);
            if (!out.exists()) {
                out.mkdirs();
            }
            out = new File(imgPath, imageName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "获取图片路径时出现异常： " + e.getMessage());
        }
        // 获取真实全路径包括路径和图片名
        strImgPath = out.getAbsolutePath();
        return strImgPath;
    }

    /**
     * 获取SDcard的存储位置
     * 
     * @return
     */
    public static String getImagePath() {
        // Example: with an app name of "My App" the folder is the external storage root followed
        // by //MyApp/approvalPic/. Spaces are removed from the name and the trailing slash is
        // kept.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "//"
                + GlobalApp.globalApp.getString(R.string.app_name).replace(" ", "") + "/approvalPic/";
    }

    /**
     * 生成图片的文件名，以系统当前时间秒级生成文件名，避免文件名相同
     * 
     * @return
     */
    public static String getImageName() {
        // Fourteen digits of year, month, day, hour, minute and second plus .jpg, so names are
        // unique only to the second: two calls within the same second give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
    }

    /**
     * 拍照回来的处理工作
     * 
     * @param context
     * @param data
     * @param showImg
     * @return
     */
    public static String showPic(Activity context, Intent data, ImageView showImg) {
        Bitmap bitmap;
        String iamgeStr = new String();
        // Reads the file the camera was told to write to. If cameraMethod did not run first,
        // strImgPath points at the wrong file or at nothing, and the open fails into the catch.
        File file = new File(strImgPath);
        try {
            Uri uri = Uri.fromFile(file);// 转化成Uri
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first pass reads only the image size: with inJustDecodeBounds set, decodeStream
            // returns null and allocates no pixels. That pass consumes the stream, so a second
            // stream is opened.
            newOpts.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactoryInstrumentation.decodeStream(boundsStream, null, newOpts);// 此时返回bm为空
            boundsStream.close();
            // A sample size of 4 keeps every fourth pixel in each direction, so a 4000x3000 photo
            // becomes 1000x750, one sixteenth of the memory.
            newOpts.inSampleSize = 4;
            newOpts.inJustDecodeBounds = false;
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactoryInstrumentation.decodeStream(imageStream, null, newOpts);
            imageStream.close();
            // Adds the shrunken bitmap to the gallery as a new entry, while the broadcast asks the
            // media scanner to index the full-size file at strImgPath.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);// 插入图库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            int degree = getBitmapDegree(strImgPath);

            // 将拍摄的照片显示出来
            Matrix m = new Matrix();

            m.postRotate(degree); // 旋转angle度
            // The rotated copy is used only for the ImageView.
            Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);// 从新生成图片

            showImg.setImageBitmap(returnBm);
            // 要图片进行转码操作：
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The Base64 string comes from the unrotated, sampled bitmap stored as lossless PNG,
            // for which the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            iamgeStr = Base64.encodeToString(bitmapByte, Base64.NO_WRAP);
            Logger.i("iamgeStr", iamgeStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iamgeStr;
    }

    /**
     * 清除文件夹下所有文件
     */
    public static void clearCacheImage() {
        File filecache = new File(getImagePath());
        Logger.i("", "filecache---" + filecache.getPath());
        // Returns when the folder is missing or unreadable, the cases in which listFiles gives
        // null.
        if (filecache == null || filecache.listFiles() == null)
            return;
        for (File file : filecache.listFiles()) {
            // Only plain files are deleted; subfolders and their contents are left in place.
            if (file.isFile()) {
                file.delete();
                Logger.i("", "删除所有文件");
            }
        }
    }

    /**
     * 获取图片的缩略方向
     * 
     * @param imagePath
     * @return
     */
    public static int getBitmapDegree(String imagePath) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("jxf", "orientation" + orientation);
            // Only the three pure rotation values map to an angle. Normal, mirrored or missing
            // orientation gives 0, and so does an IOException while reading.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
