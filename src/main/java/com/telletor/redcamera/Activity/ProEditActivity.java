/*
 * Runs a photo-editing screen. It shows the bitmap from CameraActivity in a filterable preview,
 * lets the user pick a filter from a horizontal list, and lets them place image stickers and
 * rendered text stickers on overlayContainer. Added stickers are tracked in stickerViews and
 * textViews, and selecting one takes the previously selected one of the same kind out of edit
 * mode. Saving runs applyFilterAndSave, then the engine's save callback, which merges the filtered
 * picture with the preview. It then starts SaveImageTask, whose completion writes overlayContainer
 * to a JPEG through captureOverlay and saveImageInCache and opens ShareActivity. Several bitmaps
 * and paths are static, so each new edit overwrites them and they outlive this instance.
 */
package com.telletor.redcamera.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seu.magicfilter.MagicEngine;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.seu.magicfilter.helper.SavePictureTask;
import com.seu.magicfilter.widget.MagicImageView;
import com.telletor.redcamera.R;
import com.telletor.redcamera.adapter.FontAdapter;
import com.telletor.redcamera.adapter.StickerAdapter;
import com.telletor.redcamera.common.AppConstants;
import com.telletor.redcamera.magic.adapter.FilterAdapter;
import com.telletor.redcamera.magic.constants.FilterConstants;
import com.telletor.redcamera.magic.ui.CameraActivity;
import com.telletor.redcamera.utility.ImageUtils;
import com.telletor.redcamera.utility.StickerView;
import com.telletor.redcamera.utility.TextStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProEditActivity extends Activity {
    /**
     * Static, so each onCreate replaces the engine built by the previous instance;
     * applyFilterAndSave uses whichever was built last.
     */
    private static MagicEngine magicFilterEngine;
    /**
     * Scratch bitmap and canvas written by every captureView call; a later call replaces what an
     * earlier caller received a reference to only through this field.
     */
    public static Bitmap viewBitmap;
    /**
     * Side of each colour swatch, assigned to the swatch's layout params as a pixel size.
     */
    private static int colorSwatchSize = 80;
    public static Canvas viewCanvas;
    InputMethodManager inputMethodManager;
    /**
     * The text sticker currently in edit mode; static and shared with the text-sticker listeners,
     * which assume it is set before onEdit runs.
     */
    public static TextStickerView selectedTextView;
    public static Bitmap textBitmap;
    private EditText textInput;
    GridView fontGrid;
    GridView colorGrid;
    ImageView keyboardButton;
    ImageView fontStyleButton;
    ImageView colorButton;
    ImageView doneButton;
    ImageView saveButton;
    private LinearLayout fontListLayout;
    private LinearLayout colorListLayout;
    Bitmap cameraBitmap;
    public static Bitmap blendedBitmap;
    private ImageView resultImageView;
    private Dialog textDialog;
    /**
     * Kept in stacking order, last is top; onTop moves an entry to the end of this list only and
     * leaves the child order in overlayContainer as it is.
     */
    private ArrayList<View> textViews;
    private ArrayList<Integer> stickerResIds;
    private ArrayList<View> stickerViews;
    private int currentTextColor;
    /**
     * The font grid position doubles as an index into this array, so FontAdapter must show the
     * names in this order.
     */
    String[] fontFileNames = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font49.ttf", "font50.ttf"};
    private StickerAdapter stickerAdapter;
    /**
     * Cycles 0, 1, 2 for centre, right and left alignment of the text input; it lives on the
     * activity, so a newly built text dialog starts from the last state.
     */
    private int gravityState;
    private ImageView gravityButton;
    private Typeface currentTypeface;
    /**
     * Set by the beauty toggle but only written, never read, in the code shown here.
     */
    private boolean filtersVisible;
    /**
     * Passed to requestWindowFeature when the sticker dialog is built.
     */
    private int dialogWindowFeature;
    private boolean filtersEnabled;
    /**
     * Read from the PROVIDE_RESULT extra; when true, the filtered picture is saved to ImageUtils'
     * result file instead of its output file.
     */
    private boolean provideResult;

    private int selectedFilterIndex;
    private MagicImageView previewImageView;

    LinearLayout textOptionLayout;
    LinearLayout stickerOptionLayout;
    LinearLayout beautyOptionLayout;
    private MagicFilterType[] filters;

    private LinearLayout beautyLayout;
    RecyclerView filtersRecycler;
    private FilterAdapter filterAdapter;
    private FilterAdapter previewFilterAdapter;

    private StickerView selectedStickerView;

    private LinearLayout bottomBarLayout;
    ImageView backButton;
    FrameLayout overlayContainer;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private LinearLayout beautySkinSeekBarLayout;
    /**
     * True while the filter list is hidden; the beauty button flips it on each tap.
     */
    private boolean beautyToggled;

    /**
     * Both hold the absolute path of the last JPEG written by saveImageInCache; they are set
     * before the write is attempted.
     */
    public static String savedImagePath;
    public static String lastSavedImagePath;

    /**
     * Alpha is fixed at 255, so every palette colour is opaque; saturation and value are expected
     * in 0..1.
     */
    public static int hsvToColor(float hue, float saturation, float value) {
        return Color.HSVToColor(255, new float[]{hue, saturation, value});
    }

    /**
     * Renders the view into the static viewBitmap and returns it. A view that has never been
     * measured, such as a freshly created unattached ImageView, is measured, laid out at the
     * origin at its measured size and drawn. An already measured view is drawn at its current
     * size. Bitmap.createBitmap throws if the chosen width or height is 0.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            // -2 is the value of LayoutParams.WRAP_CONTENT; it is passed directly as both measure
            // specs.
            view.measure(-2, -2);
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(viewCanvas);
            return viewBitmap;
        }
        viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        viewCanvas = new Canvas(viewBitmap);
        // Re-lays the view at its own current bounds so the draw below uses them.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(viewCanvas);
        return viewBitmap;
    }

    private void addSticker(int resId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                ProEditActivity.this.stickerViews.remove(stickerView);
                ProEditActivity.this.overlayContainer.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView editedSticker) {
                ProEditActivity.this.selectedStickerView.setInEdit(false);
                ProEditActivity.this.selectedStickerView = editedSticker;
                ProEditActivity.this.selectedStickerView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView topSticker) {
                int indexOf = ProEditActivity.this.stickerViews.indexOf(topSticker);
                if (indexOf != ProEditActivity.this.stickerViews.size() - 1) {
                    StickerView movedSticker = (StickerView) ProEditActivity.this.stickerViews.remove(indexOf);
                    ProEditActivity.this.stickerViews.add(ProEditActivity.this.stickerViews.size(), movedSticker);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.overlayContainer.addView(stickerView, layoutParams);
        this.stickerViews.add(stickerView);
        setSelectedStickerView(stickerView);
    }

    private void setSelectedTextView(TextStickerView textStickerView) {
        if (selectedTextView != null) {
            selectedTextView.setInEdit(false);
        }
        selectedTextView = textStickerView;
        textStickerView.setInEdit(true);
    }

    private void setSelectedStickerView(StickerView stickerView) {
        if (this.selectedStickerView != null) {
            this.selectedStickerView.setInEdit(false);
        }
        this.selectedStickerView = stickerView;
        stickerView.setInEdit(true);
    }

    // Crops the bitmap to the first and last columns and rows that contain a non-zero pixel; a
    // bitmap with none is returned as it is.
    public static Bitmap trimTransparentBorder(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int left = -1;
        // Columns are scanned left to right and the outer loop stops at the first column holding
        // any non-zero pixel.
        for (int x = 0; x < width && left == -1; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    left = x;
                    break;
                }
            }
        }
        // left stays -1 only when every pixel is 0; then the other three scans are skipped.
        if (left == -1) {
            return bitmap;
        }
        int right = 0;
        // 0 doubles as "not found", which is harmless: if only column 0 has content, the scan
        // still ends there with right = 0.
        for (int x = width - 1; x >= 0 && right == 0; x--) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    right = x;
                    break;
                }
            }
        }
        int top = -1;
        for (int y = 0; y < height && top == -1; y++) {
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    top = y;
                    break;
                }
            }
        }
        int bottom = 0;
        for (int y = height - 1; y >= 0 && bottom == 0; y--) {
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    bottom = y;
                    break;
                }
            }
        }
        // Example: in a 10x10 bitmap whose non-zero pixels lie in columns 3..5 and rows 2..7, this
        // crops to x 3, y 2, width 3, height 6.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Builds the swatch list in four bands, each hue loop stepping 0, 20, ..., 360 for 19 hues: 19
     * fully saturated colours, 57 pastel tints at saturation 0.25, 0.5 and 0.75, and 38 darker
     * shades at value 0.5 and 0.75. That makes 114 colours, followed by a grey ramp from black
     * upward in steps of 0.1.
     */
    public static ArrayList buildColorPalette() {
        ArrayList palette = new ArrayList();
        for (int hue = 0; hue <= 360; hue += 20) {
            palette.add(Integer.valueOf(hsvToColor(hue, 1.0f, 1.0f)));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            palette.add(Integer.valueOf(hsvToColor(hue, 0.25f, 1.0f)));
            palette.add(Integer.valueOf(hsvToColor(hue, 0.5f, 1.0f)));
            palette.add(Integer.valueOf(hsvToColor(hue, 0.75f, 1.0f)));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            palette.add(Integer.valueOf(hsvToColor(hue, 1.0f, 0.5f)));
            palette.add(Integer.valueOf(hsvToColor(hue, 1.0f, 0.75f)));
        }
        // The grey value is a float summed in steps of 0.1f, so the final step is decided by float
        // rounding.
        for (float value = 0.0f; value <= 1.0f; value += 0.1f) {
            palette.add(Integer.valueOf(hsvToColor(0.0f, 0.0f, value)));
        }
        return palette;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into AppConstants.FOLDER_NAME under external
     * storage, then asks the media scanner to index it. Any exception during the write is only
     * printed, so the caller is never told about a failure.
     */
    private void saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File folder = new File(new StringBuilder(String.valueOf(externalStorageDirectory.getAbsolutePath())).append("/").append(AppConstants.FOLDER_NAME).toString());
        // mkdirs returns false when the folder already exists; its result is not checked either
        // way.
        folder.mkdirs();
        // Names are unique only to the second, so two saves within the same second open the same
        // file and the later write replaces the earlier one.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File imageFile = new File(folder, fileName);
        imageFile.renameTo(imageFile);
        StringBuilder uriBuilder = new StringBuilder("file://");
        uriBuilder.append(externalStorageDirectory.getAbsolutePath());
        uriBuilder.append("/").append(AppConstants.FOLDER_NAME).append("/").append(fileName);
        String cacheUri = uriBuilder.toString();
        // The static paths are set here, before the write, so they name the file even if writing
        // it fails.
        savedImagePath = new StringBuilder(String.valueOf(externalStorageDirectory.getAbsolutePath())).append("/").append(AppConstants.FOLDER_NAME).append("/").append(fileName).toString();
        lastSavedImagePath = savedImagePath;
        try {
            Log.d("cache uri=", cacheUri);
            // try-with-resources closes the stream even if compress or flush throws; the exception
            // then reaches the catch below.
            try (OutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            // Only reached when the write did not throw.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProEditActivity() {
        this.gravityState = 0;
        this.filtersVisible = true;
        // Requested on the sticker dialog's window in showStickerDialog.
        this.dialogWindowFeature = Window.FEATURE_CONTENT_TRANSITIONS;
        this.stickerResIds = new ArrayList<>();
        this.filtersEnabled = true;
        this.selectedFilterIndex = 0;
        // Starts true so the first tap on the beauty option shows the filter list.
        this.beautyToggled = true;
        // The text is opaque white until a colour is picked.
        this.currentTextColor = Color.WHITE;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before every findViewById below, which look the views up in this layout.
        setContentView(R.layout.activity_pro_edit);

        // Assigned before loadInterstitialAd, which dereferences the field.
        this.interstitialAd = createInterstitialAd();
        this.loadInterstitialAd();

        // The engine is bound to the same MagicImageView that previewImageView refers to, so the
        // filters set on the preview are what savePicture later writes.
        magicFilterEngine = new MagicEngine.Builder().build((MagicImageView) findViewById(R.id.imgView));
        this.previewImageView = (MagicImageView) findViewById(R.id.imgView);
        this.overlayContainer = (FrameLayout) findViewById(R.id.frm_layout);

        this.backButton = (ImageView) findViewById(R.id.back);
        this.textOptionLayout = (LinearLayout) findViewById(R.id.Photo_texts);
        this.stickerOptionLayout = (LinearLayout) findViewById(R.id.Photo_Stickers);
        this.beautyOptionLayout = (LinearLayout) findViewById(R.id.photo_beauty);
        this.filtersRecycler = (RecyclerView) findViewById(R.id.rvFilters);

        this.bottomBarLayout = (LinearLayout) findViewById(R.id.abc);
        this.beautyLayout = (LinearLayout) findViewById(R.id.layout_beauty);
        this.saveButton = (ImageView) findViewById(R.id.save);
        this.resultImageView = (ImageView) findViewById(R.id.abcd);

        this.filtersRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.previewFilterAdapter = new FilterAdapter(getApplicationContext(), FilterConstants.FILTER_TYPES);
        this.filtersRecycler.setAdapter(this.previewFilterAdapter);
        this.beautySkinSeekBarLayout = (LinearLayout) findViewById(R.id.fragment_beauty_skin_seekbar);
        Point point = new Point();
        // Sizes the preview to the full display size in pixels.
        getWindowManager().getDefaultDisplay().getSize(point);
        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) this.previewImageView.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        this.previewImageView.setLayoutParams(layoutParams);

        this.stickerViews = new ArrayList<>();
        this.textViews = new ArrayList<>();
        // Without extras or without the key, provideResult keeps its default false.
        if (!(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("PROVIDE_RESULT"))) {
            this.provideResult = getIntent().getExtras().getBoolean("PROVIDE_RESULT");
        }
        // The picture comes from CameraActivity's static fields, not from the intent, so that
        // activity must have filled them before this one is started.
        this.previewImageView.setImageBitmap(CameraActivity.capturedBitmap);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // This replaces the layout manager and adapter set a few lines above; only filterAdapter
        // gets the change listener, so only it drives the preview.
        this.filtersRecycler.setLayoutManager(linearLayoutManager);
        this.filters = FilterConstants.FILTER_TYPES;
        this.filterAdapter = new FilterAdapter(this, FilterConstants.FILTER_TYPES);
        this.filtersRecycler.setAdapter(this.filterAdapter);
        this.filterAdapter.setOnFilterChangeListener(this.filterSelectListener);

        this.cameraBitmap = CameraActivity.lastBitmap;
        this.saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected sticker and text sticker is taken out of edit mode before the
                // save, which later draws overlayContainer into a bitmap.
                if (ProEditActivity.this.selectedStickerView != null) {
                    ProEditActivity.this.selectedStickerView.setInEdit(false);
                }
                if (ProEditActivity.selectedTextView != null) {
                    ProEditActivity.selectedTextView.setInEdit(false);
                }
                ProEditActivity.this.applyFilterAndSave();
            }
        });

        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts CameraActivity without finishing this activity, unlike the system back
                // key, which only finishes.
                Intent intent = new Intent(ProEditActivity.this, CameraActivity.class);
                ProEditActivity.this.startActivity(intent);
            }
        });

        this.textOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                filtersRecycler.setVisibility(View.GONE);
                showTextDialog();
            }
        });
        this.stickerOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                filtersRecycler.setVisibility(View.GONE);
                showStickerDialog();
            }
        });
        this.beautyOptionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alternates on each tap: show the filter list, then hide it. An interstitial is
                // requested in both cases and appears only if one has loaded.
                if (beautyToggled) {
                    beautyToggled = false;
                    filtersVisible = true;
                    filtersRecycler.setVisibility(View.VISIBLE);
                    showInterstitialAd();
                    return;
                }
                filtersRecycler.setVisibility(View.GONE);
                showInterstitialAd();
                filtersVisible = false;
                beautyToggled = true;
            }
        });
        // Fills stickerResIds once per activity instance; showStickerDialog relies on it being
        // populated.
        loadStickerResIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad object is created and loaded on every resume, replacing the previous one.
        loadFacebookAd();
    }

    /**
     * The bitmap has the size of overlayContainer, so it must already be laid out, or createBitmap
     * throws on a zero size. The bitmap is returned cropped to its non-empty area.
     */
    private Bitmap captureOverlay() {
        this.overlayContainer.setDrawingCacheEnabled(true);
        Bitmap overlayBitmap = Bitmap.createBitmap(this.overlayContainer.getWidth(), this.overlayContainer.getHeight(), Config.ARGB_8888);
        new Canvas(overlayBitmap).setBitmap(overlayBitmap);
        this.overlayContainer.draw(new Canvas(overlayBitmap));
        // Content is kept from the first to the last row and column that holds any non-zero pixel.
        return trimTransparentBorder(overlayBitmap);
    }

    // Saves the filtered picture, then scales it to the preview height and merges it with the preview.
    private void applyFilterAndSave() {
        // The save runs asynchronously; everything after it happens in onSaved once the engine has
        // written targetFile.
        File outputFile = ImageUtils.getInstance().getOutputFile(this);

        File targetFile;
        if (this.provideResult) {
            targetFile = ImageUtils.getInstance().getResultFile(this);
        } else {
            targetFile = outputFile;
        }

        magicFilterEngine.savePicture(targetFile, new SavePictureTask.OnPictureSaveListener() {
            @Override
            public void onSaved(String resultUrl) {

                // decodeFile reports an unreadable file by returning null, and the value is used
                // without a check, so the saved file must decode.
                final Bitmap settledOnBitmap = BitmapFactory.decodeFile(resultUrl);

                // A snapshot of the preview view as currently drawn.
                final Bitmap bitmap = ImageUtils.getInstance().getBitmapFromView(previewImageView);

                float ratio1 = (float) settledOnBitmap.getWidth() / (float) settledOnBitmap.getHeight();

                float ratio2 = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                // The filtered picture is scaled to the preview's height keeping its own aspect,
                // and offset is half the width left over. Example: a 1000x500 picture (ratio 2.0)
                // against a 720x1280 preview scales to 2560x1280, widthDiff is 2560 - 720 = 1840,
                // and offset is 920.
                int widthDiff = ((int) ((float) bitmap.getHeight() * ratio1)) - bitmap.getWidth();
                int offset = widthDiff / 2;

                Log.d("ratio1", ratio1 + "");
                Log.d("ratio2", ratio2 + "");

                int imageWidth = (int) (bitmap.getHeight() * ratio1);
                Bitmap sizeBitmap = Bitmap.createScaledBitmap(settledOnBitmap, imageWidth, bitmap.getHeight(), true);

                // Static, so SaveImageTask and the UI runnable read the same merged bitmap.
                blendedBitmap = ImageUtils.getInstance().mergeBitmaps(sizeBitmap, bitmap, offset);

                // The view changes are posted with runOnUiThread, so they run on the UI thread
                // whichever thread delivers onSaved.
                ProEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultImageView.setVisibility(View.VISIBLE);
                        resultImageView.setImageBitmap(blendedBitmap);
                        previewImageView.setVisibility(View.GONE);
                        // The raw AsyncTask's execute takes Object varargs, so this empty Bitmap[]
                        // becomes the parameter array itself, and the cast to Bitmap[] in
                        // doInBackground succeeds.
                        new SaveImageTask().execute(new Bitmap[0]);
                    }
                });
                // Runs on the callback's thread right after posting, so the file at resultUrl is
                // rewritten with the merged picture independently of the UI work above.
                ImageUtils.getInstance().saveBitmap(blendedBitmap, resultUrl);
            }
        });
    }


    /**
     * Shows a blocking progress dialog, does no work in the background, and on completion performs
     * the final overlay save and navigation on the UI thread.
     */
    public class SaveImageTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(ProEditActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onImageProcessed dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        protected String processImage(Bitmap... params) {
            // Always null, so onImageProcessed receives null and does not use it.
            return null;
        }

        protected void onImageProcessed(String result) {

            progressDialog.dismiss();
            // Runs from onPostExecute on the UI thread, where drawing overlayContainer is allowed;
            // the overlay must be laid out, since captureOverlay sizes its bitmap from it.
            saveImageInCache(captureOverlay());
            Intent intent = new Intent(ProEditActivity.this, ShareActivity.class);
            startActivity(intent);
            // finish is called before the ad is shown, so the ad appears over ShareActivity as it
            // starts.
            finish();
            showFacebookAd();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return processImage((Bitmap[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImageProcessed((String) o);
        }
    }

    /**
     * Unlike trimTransparentBorder, this tests only the alpha byte; both keep the outer rows and
     * columns. Opaque pixels in x 3..8 give a width of 6. It returns null when no pixel has alpha
     * above 0, so callers must handle a null bitmap. Every pixel is read through getPixel, so the
     * cost grows with width times height.
     */
    Bitmap cropToOpaqueArea(Bitmap bitmap) {
        // The sentinels start outside the pixel range so that the first opaque pixel sets all four
        // edges.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), bottom = -1, right = -1;

        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {

                // The arithmetic shift sign-extends, so the & 255 is needed to isolate the alpha
                // byte as 0..255.
                if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                    left = x < left ? x : left;
                    right = x > right ? x : right;
                    top = y < top ? y : top;
                    bottom = y > bottom ? y : bottom;
                }
            }
        }
        return (right >= left && bottom >= top) ?
                Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
                : null;
    }


    /**
     * Builds a new full-screen text dialog on each call. Fonts, colours and alignment apply to the
     * input field and to textPreview as the user chooses them. The done button draws the entered
     * text into a bitmap and adds it to overlayContainer as a new selected text sticker. Empty
     * text only shows a toast and leaves the dialog open.
     */
    protected void showTextDialog() {
        this.textDialog = new Dialog(this);
        // requestWindowFeature must precede setContentView, or the dialog throws.
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.textDialog.setContentView(R.layout.activity_text);
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Opens the keyboard as the dialog appears, so the user can type right away.
        this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Built in code and never attached to the dialog; the listeners below keep its typeface,
        // colour and gravity in step with the input field.
        final TextView textPreview = new TextView(this);
        this.textInput = (EditText) this.textDialog.findViewById(R.id.edittext);
        this.textInput.requestFocus();
        this.fontListLayout = (LinearLayout) this.textDialog.findViewById(R.id.lyfontlist);
        this.fontListLayout.setVisibility(View.GONE);
        this.fontGrid = (GridView) this.textDialog.findViewById(R.id.gvfontlist);
        this.fontGrid.setAdapter(new FontAdapter(this, this.fontFileNames));
        this.fontGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // A new Typeface is loaded from assets on each tap, indexed by grid position.
                currentTypeface = Typeface.createFromAsset(getAssets(), fontFileNames[i]);
                textInput.setTypeface(currentTypeface);
                textPreview.setTypeface(currentTypeface);
            }
        });
        this.colorListLayout = (LinearLayout) this.textDialog.findViewById(R.id.lycolorlist);
        this.colorListLayout.setVisibility(View.GONE);
        this.colorGrid = (GridView) this.textDialog.findViewById(R.id.gvcolorlist);
        final ArrayList list = buildColorPalette();
        // Each cell is the platform single-line item with its text cleared and its background set
        // to the palette colour, so the grid shows bare square swatches.
        ArrayAdapter colorAdapter = new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setBackgroundColor(((Integer) list.get(position)).intValue());
                textView.setText("");
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) textView.getLayoutParams();
                layoutParams.width = colorSwatchSize;
                layoutParams.height = colorSwatchSize;
                textView.setLayoutParams(layoutParams);
                textView.requestLayout();
                return textView;
            }
        };
        this.colorGrid.setAdapter(colorAdapter);
        this.colorGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The item is the boxed palette colour, so this unboxes a full ARGB int.
                currentTextColor = (Integer) adapterView.getItemAtPosition(i);
                textInput.setTextColor(currentTextColor);
                textPreview.setTextColor(currentTextColor);
            }
        });
        this.keyboardButton = (ImageView) this.textDialog.findViewById(R.id.iv_keyboard);
        this.keyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ProEditActivity.this.textInput, InputMethodManager.SHOW_FORCED);
                fontListLayout.setVisibility(View.GONE);
                colorListLayout.setVisibility(View.GONE);
            }
        });
        this.fontStyleButton = (ImageView) this.textDialog.findViewById(R.id.iv_fontstyle);
        this.fontStyleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fontListLayout.setVisibility(View.VISIBLE);
                colorListLayout.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ProEditActivity.this.textInput.getWindowToken(), 0);
            }
        });
        this.colorButton = (ImageView) this.textDialog.findViewById(R.id.iv_color);
        this.colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ProEditActivity.this.textInput.getWindowToken(), 0);
                colorListLayout.setVisibility(View.VISIBLE);
                fontListLayout.setVisibility(View.GONE);
            }
        });
        this.gravityButton = (ImageView) this.textDialog.findViewById(R.id.iv_gravity);
        this.gravityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of the cycle: 0 goes to right, 1 to left, and 2 back to centre, and the
                // icon shows the alignment just applied.
                if (ProEditActivity.this.gravityState == 0) {
                    ProEditActivity.this.gravityState = 1;
                    ProEditActivity.this.gravityButton.setImageDrawable(ProEditActivity.this.getResources().getDrawable(R.drawable.alignright));
                    ProEditActivity.this.textInput.setGravity(Gravity.RIGHT);
                    textPreview.setGravity(Gravity.RIGHT);
                } else if (ProEditActivity.this.gravityState == 1) {
                    ProEditActivity.this.gravityButton.setImageDrawable(ProEditActivity.this.getResources().getDrawable(R.drawable.alignleft));
                    ProEditActivity.this.textInput.setGravity(Gravity.LEFT);
                    textPreview.setGravity(Gravity.LEFT);
                    ProEditActivity.this.gravityState = 2;
                } else if (ProEditActivity.this.gravityState == 2) {
                    ProEditActivity.this.gravityState = 0;
                    ProEditActivity.this.gravityButton.setImageDrawable(ProEditActivity.this.getResources().getDrawable(R.drawable.aligncenter));
                    ProEditActivity.this.textInput.setGravity(Gravity.CENTER);
                    textPreview.setGravity(Gravity.CENTER);
                }
            }
        });
        this.doneButton = (ImageView) this.textDialog.findViewById(R.id.iv_done);
        final TextView enteredText = (TextView) this.textDialog.findViewById(R.id.txtEnteredText);
        // The drawing cache must be enabled for buildDrawingCache below to produce a bitmap; it is
        // turned off again after the text is captured.
        enteredText.setDrawingCacheEnabled(true);
        this.doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String str = ProEditActivity.this.textInput.getText().toString();
                // The rendered text always uses centre gravity; gravityState only affects the
                // input field and textPreview.
                if (!str.isEmpty()) {
                    enteredText.setText(str);
                    enteredText.setTypeface(currentTypeface);
                    enteredText.setTextColor(currentTextColor);
                    enteredText.setGravity(Gravity.CENTER);
                    ImageView imageView = new ImageView(ProEditActivity.this);
                    enteredText.buildDrawingCache();
                    imageView.setImageBitmap(enteredText.getDrawingCache());
                    // The new ImageView has never been measured, so captureView measures it and
                    // draws it at its measured size. cropToOpaqueArea then trims the transparent
                    // margin, returning null if nothing is opaque.
                    ProEditActivity.textBitmap = ProEditActivity.captureView(imageView);
                    ProEditActivity.textBitmap = cropToOpaqueArea(ProEditActivity.textBitmap);
                    enteredText.setDrawingCacheEnabled(false);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ProEditActivity.this.textInput.getWindowToken(), 0);
                    final TextStickerView textSticker = new TextStickerView(ProEditActivity.this);
                    textSticker.setBitmap(ProEditActivity.textBitmap);
                    textSticker.setOperationListener(new TextStickerView.OperationListener() {

                        @Override
                        public void onDeleteClick() {
                            textViews.remove(textSticker);
                            overlayContainer.removeView(textSticker);
                        }

                        @Override
                        public void onEdit(TextStickerView editedSticker) {
                            // selectedTextView is non-null here because every text sticker is made
                            // the selection when it is added.
                            ProEditActivity.selectedTextView.setInEdit(false);
                            ProEditActivity.selectedTextView = editedSticker;
                            ProEditActivity.selectedTextView.setInEdit(true);
                        }

                        @Override
                        public void onTop(TextStickerView topSticker) {
                            int indexOf = textViews.indexOf(topSticker);
                            if (indexOf != textViews.size() - 1) {
                                TextStickerView movedSticker = (TextStickerView) textViews.remove(indexOf);
                                textViews.add(textViews.size(), movedSticker);
                            }
                        }
                    });
                    // The sticker fills the container and handles its own positioning inside it.
                    FrameLayout.LayoutParams stickerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    ProEditActivity.this.overlayContainer.addView(textSticker, stickerLayoutParams);
                    ProEditActivity.this.textViews.add(textSticker);
                    textSticker.setInEdit(true);
                    // setSelectedTextView also clears edit mode on the previously selected text
                    // sticker.
                    ProEditActivity.this.setSelectedTextView(textSticker);
                    ProEditActivity.this.textDialog.dismiss();
                    return;
                }
                Toast.makeText(ProEditActivity.this, "text empty", Toast.LENGTH_SHORT).show();
            }
        });
        this.textDialog.show();
        // The window is made full-screen after show(), copying the existing attributes so that
        // only width and height change.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.textDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Shows a translucent sticker picker; tapping a cell adds that sticker and closes the picker,
     * and touching outside or the back icon just dismisses it.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Must come before setContentView, as for any window feature.
        dialog.requestWindowFeature(this.dialogWindowFeature);
        dialog.setContentView(R.layout.sticker_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ((ImageView) dialog.findViewById(R.id.back_dialog)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.stickerAdapter = new StickerAdapter(getApplicationContext(), this.stickerResIds);
        GridView gridView = (GridView) dialog.findViewById(R.id.gridStickerList);
        gridView.setAdapter(this.stickerAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The grid position indexes stickerResIds directly, so StickerAdapter must list
                // the ids in the same order.
                addSticker(stickerResIds.get(i));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the interstitial with its ad unit id and a listener that loads a new ad whenever one
     * is closed, so a later showInterstitialAd can find a fresh ad.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitialAd;

    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd() {
        // When no ad has loaded yet, nothing is shown and nothing is retried here.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen only; the back icon instead starts CameraActivity.
        finish();
    }


    /**
     * Load failures are only logged; showFacebookAd then finds no loaded ad and shows nothing.
     */
    private void loadFacebookAd() {
        this.facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        this.facebookInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("ddss", adError.getErrorMessage() + "");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.facebookInterstitialAd.loadAd();
    }

    private void showFacebookAd() {
        // The field is null only before the first onResume.
        if (this.facebookInterstitialAd != null && this.facebookInterstitialAd.isAdLoaded()) {
            this.facebookInterstitialAd.show();
        }
    }

    /**
     * List order is the picker's order; s29 and s30 come after s11. Calling this again would
     * append duplicates.
     */
    private void loadStickerResIds() {
        this.stickerResIds.add(Integer.valueOf(R.drawable.s1));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s2));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s3));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s4));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s5));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s6));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s7));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s8));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s9));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s10));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s11));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s29));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s30));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s12));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s13));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s14));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s15));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s16));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s17));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s18));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s19));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s20));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s21));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s22));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s23));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s24));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s25));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s26));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s27));
        this.stickerResIds.add(Integer.valueOf(R.drawable.s28));
    }


    /**
     * Initialised when the instance is constructed, before onCreate registers it. It records the
     * chosen index and applies the filter to the preview, which the engine later uses when saving.
     */
    private FilterAdapter.OnFilterChangeListener filterSelectListener = new FilterAdapter.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(MagicFilterType filter, int index) {
            selectedFilterIndex = index;
            previewImageView.setFilter(filter);
        }
    };

}
