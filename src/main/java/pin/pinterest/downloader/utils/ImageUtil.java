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

import h0.b_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import k.a_2;
import k.d_2;
import k.i_2;
import k.m_2;

import k0.c_2;

import l0.h;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import w4.AppHelper;

public class ImageUtil {

    public static void clear(View view) {
        Objects.requireNonNull(view, "View must not be null!");
        new ArrayList();
        h.a();
        // The view's tag must be unset or a b_2. Any other tag makes this throw, so views loaded
        // here cannot carry their own setTag data.
        Object tag = view.getTag();
        b_2 request;
        if (tag != null) {
            if (!(tag instanceof b_2)) {
                throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
            }

            request = (b_2) tag;
        } else {
            request = null;
        }

        // With no tag this does nothing. Otherwise the request is cleared before the tag is
        // dropped, so the view no longer points at it.
        if (request != null) {
            request.clear();
            view.setTag(null);
        }
    }



    //-----------------------------------------drawable-------------------------------------------//
    public static Bitmap drawable2Bitmap(Drawable drawable, int size_min, int size_max) {
        // size_min is used as the bitmap width and size_max as its height. A value of zero or
        // below returns null, because Bitmap.createBitmap rejects non-positive sizes.
        if (size_min <= 0) {
            Log.e("drawableToBitMap", "Drawable width must > 0");
            return null;
        }
        if (size_max <= 0) {
            Log.e("drawableToBitMap", "Drawable height must > 0");
            return null;
        }

        // Opaque drawables get RGB_565 at 2 bytes per pixel; others get ARGB_8888 at 4 bytes to
        // keep alpha. A 100 x 100 bitmap is 20,000 bytes versus 40,000.
        Bitmap drawableBitmap = Bitmap.createBitmap(size_min, size_max, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(drawableBitmap);
        // The bounds must match the bitmap. Otherwise the drawable draws at its own bounds and may
        // be cropped or leave blank space.
        drawable.setBounds(0, 0, size_min, size_max);
        drawable.draw(canvas);

        return drawableBitmap;
    }
    //-----------------------------------------end drawable---------------------------------------//


    //-----------------------------------------start bitmap/byte[]---------------------------------//

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        // A null bitmap yields null, not an empty array.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the bytes keep every pixel and the alpha channel.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    public static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        // On an IOException, such as a missing asset, the stack trace is printed and null is
        // returned. decodeStream also returns null for data it cannot decode.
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
        // Defaults to no empty resource (0) and the anima branch.
        loadBytes(imageView, data, 0, true);
    }

    public static void loadBytes(ImageView imageView, byte[] data, int emptyResId) {
        loadBytes(imageView, data, emptyResId, true);
    }

    public static void loadBytes(ImageView imageView, byte[] data, int emptyResId, boolean anima) {
        // The two branches differ only in calling j() or k(); everything else is set the same way.
        if (anima) {
            k.b_2 request = i_2.g(imageView.getContext()).e(data).l();
            request.p = true;
            // getBytesKey is only called for non-null data. Every null load shares the same empty
            // key.
            request.l(new c_2(data != null ? AppHelper.getBytesKey(data) : ""));
            request.k_3 = emptyResId;
            request.j();
            request.d(imageView);
        } else {
            k.b_2 request = i_2.g(imageView.getContext()).e(data).l();
            request.p = true;
            request.l(new c_2(data != null ? AppHelper.getBytesKey(data) : ""));
            request.k_3 = emptyResId;
            request.k();
            request.d(imageView);
        }
    }

    public static void loadBytesByCircle(ImageView imageView, byte[] data, int emptyResId) {
        k.b_2 request = i_2.g(imageView.getContext()).e(data).l();
        request.l(new c_2(data == null ? "" : AppHelper.getBytesKey(data)));
        request.p = true;
        request.k_3 = emptyResId;
        // Transforms are built with the application context, not the view's context.
        request.m(new GlideCircleTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadBytesByRadius(ImageView imageView, byte[] data, int emptyResId, float defaultRadius) {
        k.b_2 request = i_2.g(imageView.getContext()).e(data).l();
        request.l(new c_2(data == null ? "" : AppHelper.getBytesKey(data)));
        request.p = true;
        request.k_3 = emptyResId;
        request.m(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }


    public static class GlideCircleTransform extends y.d_2 {


        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        public Bitmap a(r.b_2 pool, Bitmap source, int outWidth, int outHeight) {
            // A null source passes through as null.
            if (source == null) return null;

            // Crops the centred square. A 300 x 200 source gives size 200, x = 50 and y = 0, so
            // the output is always size x size, whatever outWidth and outHeight ask for.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // pool.c may return null, in which case a new bitmap is allocated. ARGB_8888 keeps the
            // corners outside the circle transparent.
            Bitmap result = pool.c(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The circle is inscribed in the square: size 200 gives a centre and radius of 100.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id carries no parameters, since every instance draws the same circle.
            return getClass().getName();
        }
    }


    public static class GlideBlurTransform extends y.d_2 {

        /**
         * This value is also folded into getId, so changing it changes the id; 5 gives a suffix of
         * "5".
         */
        static final float BLUR_RADIUS = 5.0f;

        public GlideBlurTransform(Context context) {
            super(context);
        }

        @Override
        public Bitmap a(r.b_2 pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            Bitmap result = pool.c(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Gaussianblur instance = new Gaussianblur();
            Bitmap blurBitmap = instance.showBlur(source, BLUR_RADIUS);
            return blurBitmap;
        }


        @Override
        public String getId() {
            return getClass().getName() + Math.round(BLUR_RADIUS);
        }
    }

    public static class GlideRoundTransform extends y.d_2 {
        public static float radius;

        public GlideRoundTransform(Context context) {
            // The default radius is 4.
            this(context, 4);
        }

        public GlideRoundTransform(Context context, float defaultRadius) {
            super(context);
            this.radius = defaultRadius;
        }

        @Override
        public Bitmap a(r.b_2 pool, Bitmap source, int outWidth, int outHeight) {
            if (source == null) return null;

            Bitmap result = pool.c(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The rounded rectangle covers the whole source, and the output keeps the source size.
            // Pixels outside the corners stay transparent.
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id appends the radius rounded to a whole number; for example, 4.4 gives a suffix
            // of "4".
            return getClass().getName() + Math.round(radius);
        }
    }

    //-----------------------------------------end load bitmap/byte[]---------------------------//


    //-----------------------------------------start load resourceID------------------------------//
    public static void loadResource(ImageView imageView, int resourceID) {
        // Defaults to no empty resource (0) and the anima branch.
        loadResource(imageView, resourceID, 0, true);
    }

    public static void loadResource(ImageView imageView, int resourceID, int emptyResId) {
        loadResource(imageView, resourceID, emptyResId, true);
    }

    public static void loadResource(ImageView imageView, int resourceID, int emptyResId, boolean anima) {
        if (anima) {
            k.b_2 request = i_2.g(imageView.getContext()).d(resourceID).l();
            request.k_3 = emptyResId;
            request.j();
            request.d(imageView);

        } else {
            k.b_2 request = i_2.g(imageView.getContext()).d(resourceID).l();
            request.k_3 = emptyResId;
            request.k();
            request.d(imageView);

        }
    }


    public static void loadResourceByCircle(ImageView imageView, int resourceID, int emptyResId) {
        k.b_2 request = i_2.g(imageView.getContext()).d(resourceID).l();
        request.k_3 = emptyResId;
        request.m(new GlideCircleTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadResourceByRadius(ImageView imageView, int resourceID, int emptyResId, float defaultRadius) {
        k.b_2 request = i_2.g(imageView.getContext()).d(resourceID).l();
        request.k_3 = emptyResId;
        request.m(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }

    //-----------------------------------------end load resourceID--------------------------------//


    //-----------------------------------------start load file------------------------------------//
    public static void loadFile(ImageView imageView, File mFile) {
        loadFile(imageView, mFile, 0, true);
    }

    public static void loadFile(ImageView imageView, File mFile, int emptyResId) {
        loadFile(imageView, mFile, emptyResId, true);
    }

    public static void loadFile(ImageView imageView, File mFile, int emptyResId, boolean anima) {
        if (anima) {
            k.b_2 request = i_2.g(imageView.getContext()).c(mFile).l();
            request.k_3 = emptyResId;
            request.j();
            request.d(imageView);
        } else {
            k.b_2 request = i_2.g(imageView.getContext()).c(mFile).l();
            request.k_3 = emptyResId;
            request.k();
            request.d(imageView);
        }
    }

    public static void loadFileByCircle(ImageView imageView, File mFile, int emptyResId) {
        k.b_2 request = i_2.g(imageView.getContext()).c(mFile).l();
        request.k_3 = emptyResId;
        request.m(new GlideCircleTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadFileByRadius(ImageView imageView, File mFile, int emptyResId, float defaultRadius) {
        k.b_2 request = i_2.g(imageView.getContext()).c(mFile).l();
        request.p = true;
        request.k_3 = emptyResId;
        request.m(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }

    /**
     * The url is passed as a String through h_3 and is not read as a File. No empty resource is
     * set.
     */
    public static void loadFileByRadius(ImageView imageView, String url, float defaultRadius) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        a_2 request = typeRequest.l();
        request.m(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }
    //-----------------------------------------end load file--------------------------------------//

    //-----------------------------------------start load uri-------------------------------------//
    public static void loadUri(ImageView imageView, Uri uri) {
        // Unlike the other short overloads, this one uses R.color.home_news_default_color as the
        // empty resource and passes anima false.
        loadUri(imageView, uri, R.color.home_news_default_color, false);
    }

    public static void loadUri(ImageView imageView, Uri uri, int emptyResId) {
        // The three-argument form passes anima true.
        loadUri(imageView, uri, emptyResId, true);
    }

    public static void loadUri(ImageView imageView, Uri uri, int emptyResId, boolean anima) {
        if (anima) {
            k.b_2 request = i_2.g(imageView.getContext()).b(uri).l();
            request.k_3 = emptyResId;
            request.j();
            request.d(imageView);
        } else {
            k.b_2 request = i_2.g(imageView.getContext()).b(uri).l();
            request.k_3 = emptyResId;
            request.k();
            request.d(imageView);
        }
    }


    public static void loadUriByCircle(ImageView imageView, Uri uri, int emptyResId) {
        k.b_2 request = i_2.g(imageView.getContext()).b(uri).l();
        request.k_3 = emptyResId;
        request.m(new GlideCircleTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    /**
     * Because the radius is an int, loadUriByRadius(view, uri, 8) picks this overload. It fixes
     * the empty resource and puts y.e_2 ahead of the rounded transform; the float form with
     * emptyResId does neither.
     */
    public static void loadUriByRadius(ImageView imageView, Uri uri, int defaultRadius) {
        k.b_2 request = i_2.g(imageView.getContext()).b(uri).l();
        request.k_3 = R.color.home_news_default_color;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }


    public static void loadUriByRadius(ImageView imageView, Uri uri, int emptyResId, float defaultRadius) {
        k.b_2 request = i_2.g(imageView.getContext()).b(uri).l();
        request.k_3 = emptyResId;
        request.m(new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }

    public static void loadUriAsGif(ImageView imageView, String url, int emptyResId, boolean anima) {

        // A parse exception leaves uri null, and the null uri is still passed on.
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUriAsGif(imageView, uri, emptyResId, anima);
    }

    public static void loadUriAsGif(ImageView imageView, Uri uri, int emptyResId, boolean anima) {
        // loads the uri as a gif and caches its source data
        if (anima) {
            d_2 typeRequest = i_2.g(imageView.getContext()).b(uri);
            m_2.a_2 options = typeRequest.y;
            // The k.h is built from typeRequest's w and y fields. The branches then differ only in
            // passing c.i or c.k to j().
            k.h gifRequest = new k.h<>(typeRequest, typeRequest.w, options);
            gifRequest.k_3 = emptyResId;
            gifRequest.t = q.b_2.SOURCE;
            gifRequest.j(gifRequest.c.i);
            gifRequest.d(imageView);
        } else {
            d_2 typeRequest = i_2.g(imageView.getContext()).b(uri);
            m_2.a_2 options = typeRequest.y;
            k.h gifRequest = new k.h<>(typeRequest, typeRequest.w, options);
            gifRequest.k_3 = emptyResId;
            gifRequest.t = q.b_2.SOURCE;
            gifRequest.j(gifRequest.c.k);
            gifRequest.d(imageView);
        }
    }


    //-----------------------------------------end load uri---------------------------------------//


    //-----------------------------------------start load url-------------------------------------//
    public static void loadUrl(ImageView imageView, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        // This reaches loadUri's two-argument form, so the home_news_default_color placeholder and
        // anima false apply.
        loadUri(imageView, uri);
    }

    public static void loadUrl(ImageView imageView, String url, int emptyResId) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUri(imageView, uri, emptyResId);
    }

    public static void loadUrl(ImageView imageView, String url, int emptyResId, boolean anima) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        loadUri(imageView, uri, emptyResId, anima);
    }

    public static void loadUrl(ImageView imageView, String url, int emptyResId, boolean anima, h0.c_2 listener) {
        // The listener is set on request.l in both branches. The branches differ only in calling
        // j() or k().
        if (anima) {
            d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
            typeRequest.h_3 = url;
            typeRequest.j = true;
            k.b_2 request = typeRequest.l();
            request.l = listener;
            request.k_3 = emptyResId;
            request.j();
            request.d(imageView);
        } else {
            d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
            typeRequest.h_3 = url;
            typeRequest.j = true;
            k.b_2 request = typeRequest.l();
            request.l = listener;
            request.k_3 = emptyResId;
            request.k();
            request.d(imageView);
        }
    }

    public static void loadUrlByBlur(ImageView imageView, String url, int emptyResId) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        request.k_3 = emptyResId;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadUrlByBlur(ImageView imageView, byte[] bytes, int emptyResId) {
        k.b_2 request = i_2.g(imageView.getContext()).e(bytes).l();
        request.k_3 = emptyResId;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }



    public static void loadUrlByCircle(ImageView imageView, String url, int emptyResId) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        request.k_3 = emptyResId;
        request.m(new GlideCircleTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadUrlByBlur(ImageView imageView, String url, int emptyResId, h0.c_2 listener) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        request.k_3 = emptyResId;
        request.l = listener;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideBlurTransform(AppApplication.getAppContext()));
        request.d(imageView);
    }

    public static void loadUrlByRadius(ImageView imageView, String url, int emptyResId, float defaultRadius) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        request.k_3 = emptyResId;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }

    public static void loadUrlByRadius(ImageView imageView, String url, Drawable emptyResId, float defaultRadius) {
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        // This overload sets a Drawable on n instead of a resource id on k_3.
        request.n = emptyResId;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }

    public static void loadUrlByRadius(Context context, ImageView imageView, String url, Drawable emptyResId, float defaultRadius) {
        // The request starts from the given context rather than the view's context. The transforms
        // still use the application context.
        d_2 typeRequest = i_2.g(context).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        k.b_2 request = typeRequest.l();
        request.n = emptyResId;
        request.m(new y.e_2(AppApplication.getAppContext()), new GlideRoundTransform(AppApplication.getAppContext(), defaultRadius));
        request.d(imageView);
    }


    //-----------------------------------------end load url---------------------------------------//

    //-----------------------------------------shoutCut icon---------------------------------------//

    public static void loadShortCutIcon(ImageView imageView, String url, h0.c_2<String, z.b_2> listener) {
        // Unlike the other url loaders, j(), l and k_3 are set on typeRequest itself, with no l()
        // call first. The empty resource is always home_news_default_color.
        d_2 typeRequest = i_2.g(imageView.getContext()).f(String.class);
        typeRequest.h_3 = url;
        typeRequest.j = true;
        typeRequest.j();
        typeRequest.l = listener;
        typeRequest.k_3 = R.color.home_news_default_color;
        typeRequest.d(imageView);
    }


    //-----------------------------------------end shoutCut icon---------------------------------------//


}
