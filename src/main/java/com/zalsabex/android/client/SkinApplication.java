package com.zalsabex.android.client;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.soloader.SoLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalsabex.android.client.utils.CommonObservable;

/**
 * 应用入口 / The application: app-wide observable, the WeChat api and Fresco.
 */
public class SkinApplication extends Application {

    private static SkinApplication sInstance;

    /** App-wide notifications ("login_notify", "avatar_change", "modify_user_info", ...). */
    public CommonObservable observable;

    /** 微信 api, registered with the app id from R.string.wx_app_id. */
    public IWXAPI mWxApi;

    public static SkinApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        observable = new CommonObservable();
        initFresco();
        registerToWx();
    }

    /**
     * Fresco without native code: byte buffers on the Java heap, the Java transcoder, and pictures
     * decoded by a plain BitmapFactory decoder (no bitmap reuse through inBitmap, which the
     * default platform decoders insist on), so the image pipeline needs none of the .so files in
     * Fresco's AARs. SoLoader then gets a no-op source, so Fresco.initialize neither unpacks nor
     * loads any library; this works the same on every ABI and under Robolectric.
     */
    private void initFresco() {
        SoLoader.setInTestMode();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setImageDecoder(new PlainImageDecoder())
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config);
    }

    /** Decodes the first frame of any format BitmapFactory knows, at the pipeline's sample size. */
    private static class PlainImageDecoder implements ImageDecoder {

        @Override
        public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo,
                ImageDecodeOptions options) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = Math.max(1, encodedImage.getSampleSize());
            decodeOptions.inPreferredConfig = options.bitmapConfig;
            Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream(), null, decodeOptions);
            if (bitmap == null) {
                throw new IllegalArgumentException("Undecodable image");
            }
            return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), qualityInfo,
                    encodedImage.getRotationAngle(), encodedImage.getExifOrientation());
        }
    }

    private void registerToWx() {
        String appId = getString(R.string.wx_app_id);
        mWxApi = WXAPIFactory.createWXAPI(this, appId, true);
        mWxApi.registerApp(appId);
    }
}
