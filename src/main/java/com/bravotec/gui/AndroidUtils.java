/*
 * Static helpers for the UI code: adding views to a LinearLayout with chosen size, margins and
 * gravity; converting dp and centimetres to pixels; drawing text centred on a point or rectangle;
 * packing a category, owner and offset into a view id and recognising such ids; reading image
 * paths from the media store; converting colours between packed RGB and HSL arrays; animating
 * scroll views to hint that they scroll; and small platform queries for packages, intents, assets,
 * MIME types, window flags, theme colour, clickable text and HTML notices. The
 * addToVerticalLinearLayout* overloads only choose sizes and margins and pass them to the
 * addToLinearLayout* family, cmToPixels builds on getDpi, and isStableId recognises ids made by
 * generateStableId.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravotec.util.Files;
import com.bravotec.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtils {
  /**
   * Class.toString() yields "class " followed by the full name, which becomes the log tag.
   */
  public static final String TAG = AndroidUtils.class.toString();

  protected static int uniqueId = 11111111;

  /**
   * Categories for generateStableId; only their low four bits are kept, so values up to 15 fit and
   * these twelve stay distinct.
   */
  public static final int CAT_TOGGLE_MAIN = 1;
  public static final int CAT_TOGGLE_CROP = 2;
  public static final int CAT_TOGGLE_AOE = 3;
  public static final int CAT_TOGGLE_ERASER = 4;
  public static final int CAT_TOGGLE_ADJUST = 5;
  public static final int CAT_TOGGLE_CONFIRM = 6;
  public static final int CAT_TOGGLE_SELECTOR = 7;
  public static final int CAT_TOGGLE_OTHER = 8;
  public static final int CAT_BUTTON = 9;
  public static final int CAT_TOOLBAR = 10;
  public static final int CAT_CONTAINER = 11;
  public static final int CAT_VIEW = 12;

  /**
   * Delegates to the platform's View.generateViewId, which hands out ids that do not clash with
   * resource ids.
   */
  public static int getUniqueId() {
    return android.view.View.generateViewId();
  }

  public static void addToVerticalLinearLayoutFill(LinearLayout layout, View view) {
    AndroidUtils.addToLinearLayout(layout, view, LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
  }

  /**
   * The single margin goes to top and bottom only; left and right stay zero.
   */
  public static void addToVerticalLinearLayoutFill(LinearLayout layout, View view, int margin) {
    AndroidUtils
        .addToLinearLayout(layout, view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0,
            margin, 0, margin);
  }

  /**
   * Here the sides get marginLeftRight while top and bottom get margin.
   */
  public static void addToVerticalLinearLayoutFill(LinearLayout layout, View view, int margin,
      int marginLeftRight) {
    AndroidUtils
        .addToLinearLayout(layout, view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            marginLeftRight, margin, marginLeftRight, margin);
  }

  public static void addToVerticalLinearLayoutWrap(LinearLayout layout, View view) {
    AndroidUtils
        .addToLinearLayout(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public static void addToVerticalLinearLayoutWrap(LinearLayout layout, View view, int margin) {
    AndroidUtils.addToLinearLayout(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,
        margin, 0, margin);
  }

  public static void addToVerticalLinearLayoutWrap(LinearLayout layout, View view, int margin,
      int marginLeftRight) {
    AndroidUtils
        .addToLinearLayout(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            marginLeftRight, margin, marginLeftRight, margin);
  }

  /**
   * In a vertical LinearLayout the gravity set by the called helper places the view horizontally
   * within the column.
   */
  public static void addToVerticalLinearLayoutWrapLeft(LinearLayout layout, View view, int margin,
      int marginLeftRight) {
    AndroidUtils
        .addToLinearLayoutLeft(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            marginLeftRight, margin, marginLeftRight, margin);
  }

  public static void addToVerticalLinearLayoutWrapCenter(LinearLayout layout, View view, int margin,
      int marginLeftRight) {
    AndroidUtils
        .addToLinearLayoutCenter(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            marginLeftRight, margin, marginLeftRight, margin);
  }

  public static void addToVerticalLinearLayoutWrapRight(LinearLayout layout, View view, int margin,
      int marginLeftRight) {
    AndroidUtils
        .addToLinearLayoutRight(layout, view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            marginLeftRight, margin, marginLeftRight, margin);
  }

  /**
   * No margins or gravity, so the layout's defaults apply.
   */
  public static void addToLinearLayout(LinearLayout layout, View view, int width, int height) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    layout.addView(view, params);
  }

  public static void addToLinearLayout(LinearLayout layout, View view, int width, int height,
      int marginLeft, int marginTop, int marginRight, int marginBottom) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    layout.addView(view, params);
  }

  public static void addToLinearLayoutLeft(LinearLayout layout, View view, int width, int height,
      int marginLeft, int marginTop, int marginRight, int marginBottom) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    params.gravity = Gravity.LEFT;
    layout.addView(view, params);
  }

  public static void addToLinearLayoutCenter(LinearLayout layout, View view, int width, int height) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.gravity = Gravity.CENTER;
    layout.addView(view, params);
  }

  public static void addToLinearLayoutCenter(LinearLayout layout, View view, int width, int height,
      int marginLeft, int marginTop, int marginRight, int marginBottom) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    params.gravity = Gravity.CENTER;
    layout.addView(view, params);
  }

  public static void addToLinearLayoutLeft(LinearLayout layout, View view, int width, int height) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.gravity = Gravity.LEFT;
    layout.addView(view, params);
  }

  public static void addToLinearLayoutRight(LinearLayout layout, View view, int width, int height) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.gravity = Gravity.RIGHT;
    layout.addView(view, params);
  }

  public static void addToLinearLayoutRight(LinearLayout layout, View view, int width, int height,
      int marginLeft, int marginTop, int marginRight, int marginBottom) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    params.gravity = Gravity.RIGHT;
    layout.addView(view, params);
  }

  /**
   * Scales by display density: at density 2.0, 10 dp gives 20 px.
   */
  public static float dpToPixels(Context context, float dp) {
    Resources r = context.getResources();
    return TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
  }

  public static float getDpi(Context context) {
    Resources r = context.getResources();
    // Nominal dpi from the density bucket, 160 per unit of density, not the panel's measured dpi;
    // density 3.0 gives 480.
    return r.getDisplayMetrics().density * 160;
  }

  /**
   * Centimetres to inches, then times dpi: 2.54 cm at 480 dpi gives 480 px.
   */
  public static float cmToPixels(Context context, float cm) {
    float dpi = getDpi(context);
    float in = cm / 2.54f;
    return dpi * in;
  }

  /**
   * Each bringChildToFront moves the current first child to the end, so repeating it idx times
   * leaves view at index zero, drawn first and so behind its siblings. Example: [A, B, V, C] with
   * idx 2 becomes [B, V, C, A], then [V, C, A, B]. The parent must be a ViewGroup.
   */
  public static void moveToBackOfParent(View view) {
    ViewGroup viewParent = (ViewGroup) view.getParent();
    int idx = viewParent.indexOfChild(view);
    for (int i = 0; i < idx; i++) {
      viewParent.bringChildToFront(viewParent.getChildAt(0));
    }
  }

  public static void drawCenteredText(Canvas canvas, String str, float x, float y, Paint p) {
    Rect bounds = new Rect();
    p.getTextBounds(str, 0, str.length(), bounds);

    // Half the bounds' width and height use integer division; adding half the height sets the
    // baseline so the glyph box sits about centred on y. Example: a 41 by 20 box at (100, 50) is
    // drawn from x 80 with baseline 60.
    int xPos = Math.round(x - bounds.width() / 2);

    int yPos = Math.round(y + bounds.height() / 2);

    canvas.drawText(str, xPos, yPos, p);
  }

  public static void drawCenteredText(Canvas canvas, String str, Rect drawBounds, Paint p) {
    Rect bounds = new Rect();
    p.getTextBounds(str, 0, str.length(), bounds);

    // Same centring, measured against the rectangle's integer centre.
    int xPos = drawBounds.centerX() - (bounds.width() / 2);
    int yPos = drawBounds.centerY() + (bounds.height() / 2);
    canvas.drawText(str, xPos, yPos, p);
  }

  public static void fixBackgroundRepeat(View view) {
    Drawable bg = view.getBackground();
    if (bg != null) {
      if (bg instanceof BitmapDrawable) {
        BitmapDrawable bmp = (BitmapDrawable) bg;
        bmp.mutate(); // make sure that we aren't sharing state anymore
        bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      }
    }
  }

  /**
   * Packs category into bits 20 to 23, offset into bits 14 to 19 (0 to 63) and the low 14 bits of
   * the owner's hash code below them; higher bits of each input are dropped, so different owners
   * or offsets can give the same id. Example: category 3, offset 5 and hash 0x12345 give 0x300000
   * | 0x14000 | 0x2345 = 0x316345. A null owner contributes 0.
   */
  public static int generateStableId(int category, Object owner, int offset) {
    int ownerCode = (owner == null) ? 0 : owner.hashCode();
    return ((category & 0xf) << 20) | ((offset & 0x3f) << 14) | (ownerCode & 0x3fff);
  }

  /**
   * The range 0x100000 to 0xFFFFFF is exactly the ids whose category bits are 1 to 15, so an id
   * made with category 0 is not recognised.
   */
  public static boolean isStableId(int id) {
    return id >= (1 << 20) && id <= (1 << 24) - 1;
  }

  /**
   * Collects the DATA column of each row the query returns for the external image table, in the
   * provider's default order; an empty list when no rows come back.
   */
  public static List<String> getCameraImages(Context context) {
    final String[] projection = { MediaStore.Images.Media.DATA };
    final String selection = "";

    Cursor cursor = context.getContentResolver()
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

    int size = cursor.getCount();
    List<String> result = new ArrayList<String>(size);
    if (cursor.moveToFirst()) {
      int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      do {
        String path = cursor.getString(dataColumn);
        result.add(path);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return result;
  }

  /**
   * One-row lookup of the DATA column for a content uri; null when the query yields no rows or any
   * exception is raised, and the finally block closes the cursor on every path, including the
   * early return.
   */
  public static String getRealPathFromUri(Context context, Uri contentUri) {
    String result = null;
    Cursor cur = null;
    try {
      String[] proj = { MediaStore.Images.Media.DATA };
      cur = context.getContentResolver().query(contentUri, proj, null, null, null);
      if (cur.getCount() == 0) {
        return null;
      } else {
        int column = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cur.moveToFirst();
        result = cur.getString(column);
      }
    } catch (Exception e) {
      // no-op
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
    return result;
  }

  /**
   * Expects h in degrees [0, 360) and s, l in [0, 1]. C is the chroma and h2 the sextant position;
   * the ternary folds h2 to its remainder mod 2, so X is zero at even h2 and equals C at odd h2. m
   * lifts all channels to the lightness and +0.5 rounds to the nearest byte. Example: (120, 1,
   * 0.5) gives C 1, h2 2, X 0, the h2 < 3 branch and m 0, so rgb(0, 255, 0).
   */
  public static int hslToRgb(float[] hsl) {
    int r, g, b;

    float h = hsl[0];
    float s = hsl[1];
    float l = hsl[2];

    float C = (1 - Math.abs(2 * l - 1)) * s;
    float h2 = h / 60f;
    float X = C * (1 - Math.abs((h2 >= 4 ? h2 - 4 : h2 >= 2 ? h2 - 2 : h2) - 1));
    float r1 = 0, g1 = 0, b1 = 0;
    if (h2 < 1) {
      r1 = C;
      g1 = X;
      b1 = 0;
    } else if (h2 < 2) {
      r1 = X;
      g1 = C;
      b1 = 0;
    } else if (h2 < 3) {
      r1 = 0;
      g1 = C;
      b1 = X;
    } else if (h2 < 4) {
      r1 = 0;
      g1 = X;
      b1 = C;
    } else if (h2 < 5) {
      r1 = X;
      g1 = 0;
      b1 = C;
    } else {
      r1 = C;
      g1 = 0;
      b1 = X;
    }

    float m = l - 0.5f * C;

    r = (int) ((r1 + m) * 255 + 0.5f);
    g = (int) ((g1 + m) * 255 + 0.5f);
    b = (int) ((b1 + m) * 255 + 0.5f);

    return Color.rgb(r, g, b);
  }

  /**
   * Same conversion as the overload above, packed with the given alpha.
   */
  public static int hslToRgb(float[] hsl, int alpha) {
    int r, g, b;

    float h = hsl[0];
    float s = hsl[1];
    float l = hsl[2];

    float C = (1 - Math.abs(2 * l - 1)) * s;
    float h2 = h / 60;
    float X = C * (1 - Math.abs((h2 >= 4 ? h2 - 4 : h2 >= 2 ? h2 - 2 : h2) - 1));
    float r1 = 0, g1 = 0, b1 = 0;
    if (h2 < 1) {
      r1 = C;
      g1 = X;
      b1 = 0;
    } else if (h2 < 2) {
      r1 = X;
      g1 = C;
      b1 = 0;
    } else if (h2 < 3) {
      r1 = 0;
      g1 = C;
      b1 = X;
    } else if (h2 < 4) {
      r1 = 0;
      g1 = X;
      b1 = C;
    } else if (h2 < 5) {
      r1 = X;
      g1 = 0;
      b1 = C;
    } else {
      r1 = C;
      g1 = 0;
      b1 = X;
    }

    float m = l - 0.5f * C;

    r = (int) ((r1 + m) * 255 + 0.5f);
    g = (int) ((g1 + m) * 255 + 0.5f);
    b = (int) ((b1 + m) * 255 + 0.5f);

    return Color.argb(alpha, r, g, b);
  }

  /**
   * Alpha bits are masked off. Hue comes from which channel is largest, in degrees [0, 360), and
   * lightness is the mid-range. Example: 0xFF8000 gives r 1, g about 0.502, b 0, so h about 30.1,
   * l 0.5 and s 1. Grey inputs get h and s of zero.
   */
  public static void rgbToHsl(int rgb, float[] hsl) {
    float r = ((rgb & 0xFF0000) >> 16) / 255f;
    float g = ((rgb & 0xFF00) >> 8) / 255f;
    float b = (rgb & 0xFF) / 255f;

    float h, s, l;

    float cmax = Math.max(r, Math.max(g, b));
    float cmin = Math.min(r, Math.min(g, b));
    float diff = cmax - cmin;

    h = 0;
    if (diff != 0) {
      if (cmax == r) {
        h = ((g - b) / diff);
        if (h < 0) {
          h += 6;
        }
      } else if (cmax == g) {
        h = ((b - r) / diff) + 2;
      } else if (cmax == b) {
        h = ((r - g) / diff) + 4;
      }
    }

    h *= 60;

    l = 0.5f * (cmax + cmin);

    s = 0;
    if (diff != 0) {
      // Only reached with diff above zero, which keeps l strictly between 0 and 1, so the divisor
      // is positive.
      s = diff / (1 - Math.abs((2 * l) - 1));
    }

    hsl[0] = h;
    hsl[1] = s;
    hsl[2] = l;
  }

  /**
   * Gives each scroller a 1500 ms slot, ticking every 15 ms, in which its offset is its left
   * coordinate plus its width times scale; scale climbs linearly to 1 at 750 ms into the slot and
   * falls back to 0. Example: 2250 ms elapsed selects scroller 1 at x 750, scale 1. An empty
   * argument list starts no timer.
   */
  public static void showScrollable(final HorizontalScrollView... scroller) {
    final int l = scroller.length;
    if (l == 0) {
      return;
    }

    long timeMsBase = 1500;
    CountDownTimer cdt = new CountDownTimer(timeMsBase * l, 15) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Here l is still the captured scroller count; the local l declared below shadows it for
        // the rest of the tick as the view's left edge.
        long millisElapsed = (((long) l) * timeMsBase) - millisUntilFinished;
        int scrollerIndex = (int) (millisElapsed / (float) timeMsBase);
        long x = millisElapsed - (scrollerIndex * timeMsBase);
        float t = (timeMsBase / 2f);
        float scale = 1 - Math.abs(t - x) / t;

        HorizontalScrollView scrollerint = scroller[scrollerIndex];
        int l = scrollerint.getLeft();
        int r = scrollerint.getRight();
        Log.d(TAG, "Scroll " + scrollerint + " to " + ((int) (l + (r - l) * scale)));
        scrollerint.scrollTo((int) (l + (r - l) * scale), 0);
        if (scrollerIndex > 1) {
          scroller[scrollerIndex - 1].scrollTo(0, 0);
        }
      }

      @Override
      public void onFinish() {
        // Every scroller is returned to the start once the total time runs out.
        for (int i = 0; i < l; i++) {
          scroller[i].scrollTo(0, 0);
        }
      }
    };
    cdt.start();
  }

  /**
   * Over 2000 ms the offset runs from left plus the full width down to left at 1000 ms and back
   * up, since scale is |1000 - x| / 1000; at x 500 it is left plus half the width.
   */
  public static void showHorizontalScrollable(final ScrollView scroller) {
    CountDownTimer cdt = new CountDownTimer(2000, 15) {
      @Override
      public void onTick(long millisUntilFinished) {
        long x = (2000 - millisUntilFinished);
        long t = 1000;
        float scale = (t - x) / (float) t;
        scale = Math.abs(scale);
        int l = scroller.getLeft();
        int r = scroller.getRight();
        scroller.scrollTo((int) (l + (r - l) * scale), 0);
      }

      @Override
      public void onFinish() {
      }
    };
    cdt.start();
  }

  /**
   * The label of the application as shown in the launcher.
   */
  public static String getApplicationName(Context context) {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

  /**
   * Writes a boolean into the app's default shared preferences, which notifies their listeners.
   */
  public static void setDefaultPreference(Context context, String key, boolean value) {
    // apply() updates the in-memory values at once and writes to disk in the background.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
  }

  /**
   * getPackageInfo throws NameNotFoundException for an unknown name, which is turned into false.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * True when some activity can handle the intent.
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    return !context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
  }

  /**
   * null when the asset cannot be read or decoded.
   */
  public static Bitmap getBitmapFromAsset(Context context, String path) {
    try {
      InputStream in = context.getAssets().open(path);
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      in.close();
      return bitmap;
    } catch (IOException e) {
      Log.w(TAG, "Could not read asset " + path, e);
      return null;
    }
  }

  /**
   * Unlike getBitmapFromAsset, a read failure is rethrown unchecked with the path rather than
   * returned as null.
   */
  public static String assetToString(Context context, String path) {
    try {
      return Files.fileFromAssetFolderToString(path, context);
    } catch (IOException e) {
      throw new RuntimeException("Could not read asset " + path, e);
    }
  }

  /**
   * The content resolver's type for content: uris, otherwise the type of the file extension;
   * null when unknown.
   */
  public static String getMimeType(Context context, Uri uri) {
    if ("content".equals(uri.getScheme())) {
      return context.getContentResolver().getType(uri);
    }
    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    if (extension == null) return null;
    // MimeTypeMap looks up lower-case extensions, hence the conversion.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
  }

  /**
   * Keeps the screen on while the activity's window is shown; may be called from any thread.
   */
  public static void keepScreenOn(final Activity activity, final boolean on) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (on) {
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    });
  }

  /**
   * True when the theme's window background colour is light (luminance above one half).
   */
  public static boolean isLightBackground(Context context) {
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
    // A background given as a reference or drawable rather than a colour value counts as dark.
    if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
      return false;
    }
    int c = value.data;
    // Weighted sum of channels scaled to 0 to 1: white gives 1, mid grey 128 gives about 0.502 and
    // just counts as light, black gives 0.
    double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
    return luminance > 0.5;
  }

  /**
   * The text without its first two '#' marks, the part between them made a link that runs
   * onClick. Example: "Read the #privacy notice#." shows "Read the privacy notice." Text with
   * fewer than two marks is returned unchanged.
   */
  public static SpannableString makeClickableBetweenHash(String text, final Runnable onClick) {
    int start = text.indexOf('#');
    // Only the first two marks count; any later ones stay in the text.
    int end = start < 0 ? -1 : text.indexOf('#', start + 1);
    if (end < 0) return new SpannableString(text);
    SpannableString result = new SpannableString(
        text.substring(0, start) + text.substring(start + 1, end) + text.substring(end + 1));
    // Removing the first mark shifts the inner text left by one, so the span runs from start to
    // end - 1. Example: "a#bc#d" has marks at 1 and 4, becomes "abcd" and links indices 1 to 2,
    // "bc". Adjacent marks give an empty span.
    result.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        onClick.run();
      }
    }, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  /**
   * Shows the html in a dialog with an OK button; its links open.
   */
  public static void showHtmlNotice(Activity activity, String html) {
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setMessage(Html.fromHtml(html))
        .setPositiveButton(android.R.string.ok, null)
        .show();
    // The message view exists only after show(), and LinkMovementMethod is what lets its links
    // take taps; a null view is tolerated.
    TextView message = (TextView) dialog.findViewById(android.R.id.message);
    if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
