/*
 * Builds Glide bitmap and gif requests that load byte arrays, resource ids, files, Uris and url
 * strings into an ImageView, and also converts between drawables, bitmaps, PNG bytes and asset
 * files. Every loader follows the same order: pick a source with load(), turn it into a typed
 * request, set the placeholder and a scaling or custom transformation, then call into() last to
 * start the load. The three nested BitmapTransformation classes crop to a circle, blur, or round
 * the corners, and Glide adds each one's getId to its cache key. Byte-array loaders also set a
 * StringSignature, so arrays with different AppHelper.getBytesKey values are cached apart. clear()
 * cancels whatever request is stored in a view's tag.
 */
package pin.pinterest.downloader.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.signature.StringSignature;

import com.bumptech.glide.util.Util;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class ImageUtil {

    /**
     * Cancels the Glide request stored as the view's tag and removes it. A null view throws
     * NullPointerException with the given message, and Util.assertMainThread throws when called
     * off the main thread.
     */
    public static void clear(View view) {
        Objects.requireNonNull(view, "View must not be null!");
        Util.assertMainThread();
        // The view's tag must be unset or a Request. Any other tag makes this throw, so views loaded
        // here cannot carry their own setTag data.
        Object tag = view.getTag();
        Request request;
        if (tag != null) {
            if (!(tag instanceof Request)) {
                throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
            }

            request = (Request) tag;
        } else {
            request = null;
        }

        // A view with no tag is left as it is, so calling this on a view that never loaded
        // anything does nothing.
        if (request != null) {
            request.clear();
            // The tag is cleared after request.clear(), so a second call finds no tag and does
            // nothing.
            view.setTag(null);
        }
    }



    //-----------------------------------------drawable-------------------------------------------//
    public static Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        // A width or height of zero or below returns null, because Bitmap.createBitmap rejects
        // non-positive sizes.
        if (width <= 0) {
            Log.e("drawableToBitMap", "Drawable width must > 0");
            return null;
        }
        if (height <= 0) {
            Log.e("drawableToBitMap", "Drawable height must > 0");
            return null;
        }

        // Opaque drawables get RGB_565 at 2 bytes per pixel, and others get ARGB_8888 at 4 bytes
        // so transparency survives. For example, 100 x 100 takes 20,000 bytes versus 40,000.
        Bitmap drawableBitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(drawableBitmap);
        // Drawable.draw paints within the drawable's bounds, so they are set to the whole bitmap
        // first. Without this the drawable would be drawn at whatever bounds it already had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return drawableBitmap;
    }
    //-----------------------------------------end drawable---------------------------------------//


    //-----------------------------------------start bitmap/byte[]---------------------------------//

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        // A null bitmap gives null, not an empty array, so callers must check the result.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, and Bitmap.compress ignores the quality value for it, so 70 has no
            // effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Opens the path relative to the app's assets folder. It returns null when opening fails,
     * since the IOException is only printed, and also when BitmapFactory cannot decode the data.
     */
    public static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = AppHelper.getContext().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }
    //-----------------------------------------end  bitmap/byte[]----------------------------------//

    //-----------------------------------------start load bitmap/byte[]---------------------------//
    public static void loadBytes(ImageView imageView, byte[] data) {
        // Defaults to no empty resource (0) and the centerCrop branch.
        loadBytes(imageView, data, 0, true);
    }

    /**
     * Like the two-argument form, this passes centerCrop true.
     */
    public static void loadBytes(ImageView imageView, byte[] data, int emptyResId) {
        loadBytes(imageView, data, emptyResId, true);
    }

    public static void loadBytes(ImageView imageView, byte[] data, int emptyResId, boolean centerCrop) {
        // The two branches differ only in centerCrop() or fitCenter(); everything else is set the same way.
        if (centerCrop) {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(data).asBitmap();
            // false keeps the memory cache in use, so a repeated load of the same signature can be
            // served from memory.
            request.skipMemoryCache(false);
            // The cache key includes AppHelper.getBytesKey of the data, so a new array with a
            // different key never reuses an old cached bitmap. A null array always gets the same
            // empty signature.
            request.signature(new StringSignature(data != null ? AppHelper.getBytesKey(data) : ""));
            request.placeholder(emptyResId);
            request.centerCrop();
            request.into(imageView);
        } else {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(data).asBitmap();
            request.skipMemoryCache(false);
            request.signature(new StringSignature(data != null ? AppHelper.getBytesKey(data) : ""));
            request.placeholder(emptyResId);
            request.fitCenter();
            request.into(imageView);
        }
    }

    /**
     * Same caching setup as loadBytes, but the bitmap goes through GlideCircleTransform instead of
     * centerCrop or fitCenter.
     */
    public static void loadBytesByCircle(ImageView imageView, byte[] data, int emptyResId) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(data).asBitmap();
        request.signature(new StringSignature(data == null ? "" : AppHelper.getBytesKey(data)));
        request.skipMemoryCache(false);
        request.placeholder(emptyResId);
        // The transformation gets the application context, not the view's context.
        request.transform(new GlideCircleTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Rounds the corners of the decoded bitmap by defaultRadius pixels, with no CenterCrop first.
     */
    public static void loadBytesByRadius(ImageView imageView, byte[] data, int emptyResId, float defaultRadius) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(data).asBitmap();
        request.signature(new StringSignature(data == null ? "" : AppHelper.getBytesKey(data)));
        request.skipMemoryCache(false);
        request.placeholder(emptyResId);
        request.transform(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }


    /**
     * Crops the centre square of the source and draws it as a circle; outWidth and outHeight are
     * ignored. For example, a 300 x 200 source gives size 200, x 50 and y 0, and the result is 200
     * x 200 with radius 100.
     */
    public static class GlideCircleTransform extends BitmapTransformation {


        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // Taking the square from the centre keeps the middle of a non-square image inside the
            // circle.
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // pool.get may return null, in which case a new bitmap is allocated. ARGB_8888 keeps the
            // corners outside the circle transparent.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the square bitmap from (0,0). This lines up with a circle centred
            // at (r,r) that just fits the square, so the edges are never clamped.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            // Only pixels inside the circle are painted, so the corners keep whatever the result
            // bitmap already held.
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * The id has no parameters, so every GlideCircleTransform shares one cache key component.
         */
        @Override
        public String getId() {
            return getClass().getName();
        }
    }


    /**
     * Blurs the source with a fixed radius. The bitmap it returns is the one produced by
     * Gaussianblur.showBlur.
     */
    public static class GlideBlurTransform extends BitmapTransformation {

        /**
         * Package-visible constant that is passed to showBlur and also goes into getId.
         */
        static final float BLUR_RADIUS = 5.0f;

        public GlideBlurTransform(Context context) {
            super(context);
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The output is exactly what showBlur returns for the source and BLUR_RADIUS.
            return new Gaussianblur().showBlur(source, BLUR_RADIUS);
        }


        @Override
        public String getId() {
            // Rounding 5.0f gives the suffix 5. Changing BLUR_RADIUS to a value that rounds
            // differently changes the id and so the cache key.
            return getClass().getName() + Math.round(BLUR_RADIUS);
        }
    }

    /**
     * Draws the whole source at its own size with corners rounded by radius; outWidth and
     * outHeight are ignored. ARGB_8888 keeps the cut-off corners transparent.
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        /**
         * Public and mutable. Both transform and getId read it at call time, so changing it after
         * the transform is built changes both the output and the cache key.
         */
        public float radius;

        public GlideRoundTransform(Context context) {
            // The default corner radius is 4 pixels.
            this(context, 4);
        }

        public GlideRoundTransform(Context context, float defaultRadius) {
            super(context);
            this.radius = defaultRadius;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The rectangle covers the full source, so only the corners are cut off and the size
            // does not change.
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Radii that round to the same integer, such as 3.6f and 4.2f, both give the suffix 4
            // and produce the same id.
            return getClass().getName() + Math.round(radius);
        }
    }

    //-----------------------------------------end load bitmap/byte[]---------------------------//


    //-----------------------------------------start load resourceID------------------------------//
    public static void loadResource(ImageView imageView, int resourceID) {
        // Defaults to no empty resource (0) and the centerCrop branch.
        loadResource(imageView, resourceID, 0, true);
    }

    public static void loadResource(ImageView imageView, int resourceID, int emptyResId) {
        loadResource(imageView, resourceID, emptyResId, true);
    }

    /**
     * No signature is set here: a resource id is its own cache key, unlike a byte array.
     */
    public static void loadResource(ImageView imageView, int resourceID, int emptyResId, boolean centerCrop) {
        if (centerCrop) {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(resourceID).asBitmap();
            request.placeholder(emptyResId);
            request.centerCrop();
            request.into(imageView);

        } else {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(resourceID).asBitmap();
            request.placeholder(emptyResId);
            request.fitCenter();
            request.into(imageView);

        }
    }


    /**
     * Resource version of the circle loader; the circle's size comes from the shorter side of the
     * decoded bitmap.
     */
    public static void loadResourceByCircle(ImageView imageView, int resourceID, int emptyResId) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(resourceID).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideCircleTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Rounds the corners of the decoded resource without cropping it to the view first.
     */
    public static void loadResourceByRadius(ImageView imageView, int resourceID, int emptyResId, float defaultRadius) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(resourceID).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }

    //-----------------------------------------end load resourceID--------------------------------//


    //-----------------------------------------start load file------------------------------------//
    public static void loadFile(ImageView imageView, File mFile) {
        // Uses no empty resource (0) and the centerCrop branch.
        loadFile(imageView, mFile, 0, true);
    }

    /**
     * The three-argument form passes centerCrop true.
     */
    public static void loadFile(ImageView imageView, File mFile, int emptyResId) {
        loadFile(imageView, mFile, emptyResId, true);
    }

    /**
     * The File is the model, so Glide decodes it from disk and caches it under that file.
     */
    public static void loadFile(ImageView imageView, File mFile, int emptyResId, boolean centerCrop) {
        if (centerCrop) {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(mFile).asBitmap();
            request.placeholder(emptyResId);
            request.centerCrop();
            request.into(imageView);
        } else {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(mFile).asBitmap();
            request.placeholder(emptyResId);
            request.fitCenter();
            request.into(imageView);
        }
    }

    /**
     * File version of the circle loader, which crops to the centre square and draws a circle.
     */
    public static void loadFileByCircle(ImageView imageView, File mFile, int emptyResId) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(mFile).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideCircleTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    public static void loadFileByRadius(ImageView imageView, File mFile, int emptyResId, float defaultRadius) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(mFile).asBitmap();
        // Unlike the other File loaders here, this one also sets skipMemoryCache(false)
        // explicitly.
        request.skipMemoryCache(false);
        request.placeholder(emptyResId);
        request.transform(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }

    /**
     * The url is passed as a String through load() and is not read as a File. No empty resource is
     * set.
     */
    public static void loadFileByRadius(ImageView imageView, String url, float defaultRadius) {
        // Starts a builder typed for String models. load(url) sets the model on typeRequest in
        // place, so it has to come before asBitmap(), which builds the bitmap request from
        // typeRequest as it stands.
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapRequestBuilder request = typeRequest.asBitmap();
        // There is no CenterCrop here, so the corners are rounded on the image at its decoded
        // size.
        request.transform(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }
    //-----------------------------------------end load file--------------------------------------//

    //-----------------------------------------start load uri-------------------------------------//
    public static void loadUri(ImageView imageView, Uri uri) {
        // Unlike the other short overloads, this one uses R.color.home_news_default_color as the
        // empty resource and passes centerCrop false.
        loadUri(imageView, uri, R.color.home_news_default_color, false);
    }

    public static void loadUri(ImageView imageView, Uri uri, int emptyResId) {
        // The three-argument form passes centerCrop true.
        loadUri(imageView, uri, emptyResId, true);
    }

    /**
     * The Uri may be null when a url failed to parse upstream. It is still passed to load(), and
     * Glide handles the null model.
     */
    public static void loadUri(ImageView imageView, Uri uri, int emptyResId, boolean centerCrop) {
        if (centerCrop) {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(uri).asBitmap();
            request.placeholder(emptyResId);
            request.centerCrop();
            request.into(imageView);
        } else {
            BitmapTypeRequest request = Glide.with(imageView.getContext()).load(uri).asBitmap();
            request.placeholder(emptyResId);
            request.fitCenter();
            request.into(imageView);
        }
    }


    /**
     * Uri version of the circle loader, using the given empty resource.
     */
    public static void loadUriByCircle(ImageView imageView, Uri uri, int emptyResId) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(uri).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideCircleTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Because the radius is an int, loadUriByRadius(view, uri, 8) picks this overload. It fixes
     * the empty resource and puts CenterCrop ahead of the rounded transform; the float form with
     * emptyResId does neither.
     */
    public static void loadUriByRadius(ImageView imageView, Uri uri, int defaultRadius) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(uri).asBitmap();
        request.placeholder(R.color.home_news_default_color);
        // Transformations run in the order given. The bitmap is first cropped to the view's size
        // and then rounded, so the corners fall on the visible edges.
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }


    /**
     * Because of the float radius, this overload is chosen only when a float value or an
     * emptyResId is passed.
     */
    public static void loadUriByRadius(ImageView imageView, Uri uri, int emptyResId, float defaultRadius) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(uri).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }

    /**
     * If parsing throws, uri stays null and is still passed on to the Uri overload.
     */
    public static void loadUriAsGif(ImageView imageView, String url, int emptyResId, boolean centerCrop) {

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUriAsGif(imageView, uri, emptyResId, centerCrop);
    }

    public static void loadUriAsGif(ImageView imageView, Uri uri, int emptyResId, boolean centerCrop) {
        // loads the uri as a gif and caches its source data
        if (centerCrop) {
            DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).load(uri);
            // The gif request is built from typeRequest. The branches then differ only in
            // centerCrop() or fitCenter().
            GifTypeRequest gifRequest = typeRequest.asGif();
            gifRequest.placeholder(emptyResId);
            // SOURCE stores the original gif data on disk, so a reload decodes the file again
            // instead of needing the network.
            gifRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            gifRequest.centerCrop();
            gifRequest.into(imageView);
        } else {
            DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).load(uri);
            GifTypeRequest gifRequest = typeRequest.asGif();
            gifRequest.placeholder(emptyResId);
            gifRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            gifRequest.fitCenter();
            gifRequest.into(imageView);
        }
    }


    //-----------------------------------------end load uri---------------------------------------//


    //-----------------------------------------start load url-------------------------------------//
    public static void loadUrl(ImageView imageView, String url) {
        // A parse failure leaves uri null, and it is still passed to loadUri.
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        // This reaches loadUri's two-argument form, so the home_news_default_color placeholder and
        // centerCrop false apply.
        loadUri(imageView, uri);
    }

    /**
     * Forwards to loadUri's three-argument form, which passes centerCrop true.
     */
    public static void loadUrl(ImageView imageView, String url, int emptyResId) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUri(imageView, uri, emptyResId);
    }

    /**
     * Forwards unchanged after parsing; a failed parse passes a null Uri.
     */
    public static void loadUrl(ImageView imageView, String url, int emptyResId, boolean centerCrop) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUri(imageView, uri, emptyResId, centerCrop);
    }

    /**
     * Unlike the other loadUrl forms, the String itself is the model here, with no Uri parsing.
     */
    public static void loadUrl(ImageView imageView, String url, int emptyResId, boolean centerCrop, RequestListener listener) {
        // The listener is set on the request in both branches. The branches differ only in calling
        // centerCrop() or fitCenter().
        if (centerCrop) {
            DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
            typeRequest.load(url);
                BitmapTypeRequest request = typeRequest.asBitmap();
            // The listener receives the request's success or failure callbacks; passing null sets
            // no listener.
            request.listener(listener);
            request.placeholder(emptyResId);
            request.centerCrop();
            request.into(imageView);
        } else {
            DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
            typeRequest.load(url);
                BitmapTypeRequest request = typeRequest.asBitmap();
            request.listener(listener);
            request.placeholder(emptyResId);
            request.fitCenter();
            request.into(imageView);
        }
    }

    /**
     * Crops to the view and then blurs, in that order, so the blur works on the cropped bitmap.
     */
    public static void loadUrlByBlur(ImageView imageView, String url, int emptyResId) {
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        request.placeholder(emptyResId);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Unlike the loadBytes methods, this sets no StringSignature, so the cache key depends on how
     * Glide keys a byte-array model on its own.
     */
    public static void loadUrlByBlur(ImageView imageView, byte[] bytes, int emptyResId) {
        BitmapTypeRequest request = Glide.with(imageView.getContext()).load(bytes).asBitmap();
        request.placeholder(emptyResId);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }



    /**
     * String-url version of the circle loader.
     */
    public static void loadUrlByCircle(ImageView imageView, String url, int emptyResId) {
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        request.placeholder(emptyResId);
        request.transform(new GlideCircleTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Same transformation order as the other blur loaders, with a listener for the outcome.
     */
    public static void loadUrlByBlur(ImageView imageView, String url, int emptyResId, RequestListener listener) {
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        request.placeholder(emptyResId);
        request.listener(listener);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.into(imageView);
    }

    /**
     * Crops to the view before rounding, so the corner radius applies to the bitmap actually
     * shown.
     */
    public static void loadUrlByRadius(ImageView imageView, String url, int emptyResId, float defaultRadius) {
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        request.placeholder(emptyResId);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }

    /**
     * The view's context picks the Glide request manager, so the load follows that context's
     * lifecycle.
     */
    public static void loadUrlByRadius(ImageView imageView, String url, Drawable placeholder, float defaultRadius) {
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        // This overload sets a Drawable placeholder instead of a resource id.
        request.placeholder(placeholder);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }

    /**
     * The request follows the lifecycle of the context passed in, not the view's context, while
     * the transformations still use the application context.
     */
    public static void loadUrlByRadius(Context context, ImageView imageView, String url, Drawable placeholder, float defaultRadius) {
        DrawableTypeRequest typeRequest = Glide.with(context).from(String.class);
        typeRequest.load(url);
        BitmapTypeRequest request = typeRequest.asBitmap();
        request.placeholder(placeholder);
        request.transform(new CenterCrop(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.into(imageView);
    }


    //-----------------------------------------end load url---------------------------------------//

    //-----------------------------------------shoutCut icon---------------------------------------//

    public static void loadShortCutIcon(ImageView imageView, String url, RequestListener<String, GlideDrawable> listener) {
        // Unlike the other url loaders, centerCrop(), listener and placeholder are set on typeRequest
        // itself, with no asBitmap() call first. The empty resource is always home_news_default_color.
        DrawableTypeRequest typeRequest = Glide.with(imageView.getContext()).from(String.class);
        typeRequest.load(url);
        typeRequest.centerCrop();
        typeRequest.listener(listener);
        typeRequest.placeholder(R.color.home_news_default_color);
        typeRequest.into(imageView);
    }


    //-----------------------------------------end shoutCut icon---------------------------------------//


}
