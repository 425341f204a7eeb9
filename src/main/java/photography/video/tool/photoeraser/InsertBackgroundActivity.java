/*
 * Builds a compositing screen where a cut-out image sits as a movable sticker over a square
 * background, and lets the user add asset stickers, a text image, a gallery photo or a solid
 * colour before saving. onCreate lays out the toolbar buttons and the square frame in code from
 * the display size, loads the default background and the cut-out from a file on external storage,
 * and wires two horizontal lists of asset thumbnails. Stickers are StickerView children of that
 * frame, tracked in mViews, and the static mCurrentView marks which one is in edit state; each
 * toolbar button clears that state first. Saving draws the frame into a bitmap, writes a PNG, asks
 * the media scanner to index it, opens the share screen and then shows an interstitial ad if one
 * is loaded. Gallery photos pass through a square crop, and a text image is picked up in onResume
 * when isTextOK is set.
 */
package photography.video.tool.photoeraser;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import photography.video.tool.photoeraser.SplashExit.activity.ShareActivity;
import photography.video.tool.photoeraser.SplashExit.global.Globals;
import photography.video.tool.photoeraser.view.BubbleTextView;
import photography.video.tool.photoeraser.view.StickerView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class InsertBackgroundActivity extends Activity {
    public static final String LINK_PHOTO = "link_photo_es";
    /**
     * Display width and height in pixels, read in onCreate; every button size, offset and the
     * square frame side are derived from them.
     */
    static int width;
    static int height;
    /**
     * Holds the last captured bitmap; both the Save handler and getBitmapFromView overwrite it, so
     * it always refers to the most recent capture.
     */
    public static Bitmap returnedBitmap;

    /* Public controler*/
    public static BubbleTextView mCurrentEditTextView;
    /**
     * The sticker currently in edit state. It is static, so it outlives this activity instance and
     * is compared against null before most uses.
     */
    public static StickerView mCurrentView;
    public ImageView imageViewBackground;
    public HorizontalListView listview;
    public HorizontalListView listSticker;
    ProgressDialog savingProcessing;
    TextView textViewTitle;
    /**
     * Sticker views in the order they were added; onTop moves an entry to the end and
     * onDeleteClick removes it.
     */
    private ArrayList<View> mViews;
    private FrameLayout frameLayoutSticker;
    /**
     * Checked and reset in onResume; when true, the text image file is added as a new sticker
     * once.
     */
    public static boolean isTextOK = false;
    MediaScannerConnection msConn;
    /**
     * Starting colour for the colour picker; onOk overwrites it, so the dialog reopens on the last
     * picked colour.
     */
    int color = 0xFFAC3342;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only write access is checked
     * before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Returns at once: the permission prompt is shown asynchronously and nothing here waits for
     * the user's answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    /* View Button*/
    private Button buttonBackEditor;
    private Button buttonBackground;
    private Button buttonSticker;
    private Button buttonText;
    private Button buttonSave;
    private Button buttonColor;
    private Button buttonShare;
    private Button buttonGallery;
    /**
     * Feeds the background list. Item views are inflated fresh on every call, with convertView
     * ignored, and each thumbnail is decoded from assets at the moment it is shown.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
            }
        };

        @Override
        public int getCount() {
            // Positions 0 to 40 map to thumbnails b0 to b40; in the list's click handler position
            // 0 opens the gallery instead of loading an asset.
            return 41;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent
                    .getContext());
            View itemView = layoutInflater.inflate(R.layout.viewitem_square, null);
            ImageView iv = itemView.findViewById(R.id.imageFrame);
            // The thumbnail file name uses the list position directly, so position 7 shows
            // ThumbBackground/b7.jpg; if that asset is absent, getBitmapFromAsset returns null and
            // the ImageView is left empty.
            Bitmap thumbnail = getBitmapFromAsset(InsertBackgroundActivity.this, "ThumbBackground/b" + index + ".jpg");
            iv.setImageBitmap(thumbnail);
            iv.setId(index);
            return itemView;
        }
    };

    /**
     * Feeds the sticker list the same way as the background adapter, but from the ThumbSticker
     * asset folder.
     */
    private BaseAdapter mAdapterSticker = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
            }
        };

        @Override
        public int getCount() {
            // Thumbnails sticker_0 to sticker_31; a click at position p adds the full-size
            // Sticker/sticker_p.png.
            return 32;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent
                    .getContext());
            View itemView = layoutInflater.inflate(R.layout.viewitem_square, null);
            ImageView iv = itemView.findViewById(R.id.imageFrame);
            Bitmap thumbnail = getBitmapFromAsset(InsertBackgroundActivity.this, "ThumbSticker/sticker_" + index + ".png");
            iv.setImageBitmap(thumbnail);
            iv.setId(index);
            return itemView;
        }
    };
    private boolean isBackground = true;
    private String linkSave = "";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView adView;
    private InterstitialAd interstitialAdFB;

    /**
     * Opens the asset at filePath and decodes it. It returns null when the asset cannot be opened
     * or read, because the IOException is swallowed, and also when the stream is not a decodable
     * image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * Renders a view into a new RGB_565 bitmap of its current size. The view's background drawable
     * is painted first, or plain white when it has none, and the view itself is drawn on top. The
     * result is also stored in returnedBitmap.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapFromView(View view) {

        // RGB_565 has no alpha channel, so transparent areas come out in the background or white
        // that is painted first.
        returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(returnedBitmap);
        final Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Adds the main cut-out as a sticker and selects it. Unlike addStickerView, its delete
     * callback only shows a toast, so the cut-out cannot be removed from the frame.
     */
    private void addCutOutView(Bitmap bitmap) {
        final StickerView iv = new StickerView(this);
        iv.setImageBitmap(bitmap);
        iv.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Toast.makeText(getApplicationContext(), "Not me >.<", Toast.LENGTH_SHORT).show();
            }

            // Moves selection to the tapped sticker: the old mCurrentView leaves edit state and
            // the new one enters it. This relies on mCurrentView already being set, which
            // setCurrentEdit does when the sticker is added.
            @Override
            public void onEdit(StickerView mCurrentView) {
                if (InsertBackgroundActivity.mCurrentEditTextView != null) {
                    InsertBackgroundActivity.mCurrentEditTextView.setInEdit(true);
                }
                InsertBackgroundActivity.mCurrentView.setInEdit(false);
                InsertBackgroundActivity.mCurrentView = mCurrentView;
                InsertBackgroundActivity.mCurrentView.setInEdit(true);
            }

            // Moves the sticker to the end of mViews unless it is already last. Only the list is
            // reordered; no call here changes the child order in frameLayoutSticker.
            @Override
            public void onTop(StickerView iv) {
                int position = mViews.indexOf(iv);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView tempImageView = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), tempImageView);
            }
        });
        // Later children of a FrameLayout draw on top, so each new sticker appears above the
        // background and above every sticker added before it.
        frameLayoutSticker
                .addView(iv, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(iv);
        // Selecting the new sticker puts every other sticker and the current text view out of edit
        // state.
        setCurrentEdit(iv);
    }

    /**
     * Adds an asset or text image as a sticker that can be deleted, removing it from both mViews
     * and the frame, and selects it.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView iv = new StickerView(this);
        iv.setImageBitmap(bitmap);
        iv.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(iv);
                frameLayoutSticker.removeView(iv);
            }

            @Override
            public void onEdit(StickerView mCurrentView) {
                if (InsertBackgroundActivity.mCurrentEditTextView != null) {
                    InsertBackgroundActivity.mCurrentEditTextView.setInEdit(true);
                }
                InsertBackgroundActivity.mCurrentView.setInEdit(false);
                InsertBackgroundActivity.mCurrentView = mCurrentView;
                InsertBackgroundActivity.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView iv) {
                int position = mViews.indexOf(iv);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView tempImageView = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), tempImageView);
            }
        });
        frameLayoutSticker
                .addView(iv, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(iv);
        setCurrentEdit(iv);
    }

    /**
     * Draws the whole frame, with the background image and all stickers, into an ARGB_8888 bitmap
     * at the frame's current on-screen size. It must run after layout, because Bitmap.createBitmap
     * throws when either size is zero.
     */
    private Bitmap getMainFrameBitmap(FrameLayout frameLayout) {
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(),
                frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        frameLayout.draw(c);
        return bitmap;
    }

    /**
     * Creates the AdMob interstitial with the unit id from resources. It must run before
     * loadAdmobInterstitial, which does nothing while mInterstitialAd is null.
     */
    private void initAdmobInterstitial(Context activity) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_inter));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            // The next ad is loaded as soon as one closes, so showAdmobInterstitial has a loaded
            // ad ready for the next save.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Writes the bitmap as a PNG under a folder named Globals.APP_NAME at the external storage
     * root and gets it indexed. It returns true only when compressing, closing and both scan
     * requests finish without an exception.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        File mainDir = Environment.getExternalStorageDirectory();
        File myDir = new File(mainDir.getAbsolutePath() + "/" + Globals.APP_NAME);
        myDir.mkdirs();
        // Names are timestamps to the second, so two saves within the same second write to the
        // same file, and the second write replaces the first.
        String nameFile = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".png";
        File file = new File(myDir, nameFile);
        file.renameTo(file);

        String path = ("file://" + mainDir.getAbsolutePath() + "/" + Globals.APP_NAME
                + "/" + nameFile);
        // Globals.url is set before the write is attempted, so it holds the new path even when
        // saving then fails.
        Globals.url = mainDir.getAbsolutePath() + "/" + Globals.APP_NAME + "/"
                + nameFile;
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(InsertBackgroundActivity.this, new String[]{file.getPath()},
                    null, null);
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse(path)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps at most one item in edit state. It clears the current sticker and the current text
     * view, then marks currentEdit as both current and in edit.
     */
    private void setCurrentEdit(StickerView currentEdit) {
        if (InsertBackgroundActivity.mCurrentView != null) {
            InsertBackgroundActivity.mCurrentView.setInEdit(false);
        }
        if (InsertBackgroundActivity.mCurrentEditTextView != null) {
            InsertBackgroundActivity.mCurrentEditTextView.setInEdit(false);
        }
        InsertBackgroundActivity.mCurrentView = currentEdit;
        currentEdit.setInEdit(true);
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the call does nothing and no ad
     * is queued.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, falling back to
     * the URI's own path when the resolver returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Opens the system gallery picker through a chooser; the pick comes back in onActivityResult
     * under SELECT_PICTURE.
     */
    public void loadImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    private static final int SELECT_PICTURE = 1;
    private String selectedImagePath;

    /**
     * Two steps in sequence: a gallery pick starts a 1:1 crop, and the crop result becomes the new
     * background. The crop branch sits outside the RESULT_OK check because the cropper reports
     * errors with its own result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();

                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());

                // The 1:1 ratio keeps the crop square, which matches the square background view of
                // width by width.
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file is decoded from disk, then scaled to 600 by 600 with filtering
                // off, and the ImageView scales it again to fit the frame.
                Uri resultUri = result.getUri();
                selectedImagePath = getPath(resultUri);
                Bitmap b = BitmapFactory.decodeFile(selectedImagePath);
                Bitmap out = Bitmap.createScaledBitmap(b, 600, 600, false);
                imageViewBackground.setImageBitmap(out);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

    }


    /**
     * Builds the whole UI in code on top of the inflated layout. The window flags must be set
     * before setContentView, and width and height must be read before any control is sized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Display.getWidth and getHeight give the full screen size in pixels, for example 1080 by
        // 1920.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        setContentView(R.layout.activity_insert_background);
        verifyStoragePermissions(this);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        /* Initi layout*/
        layoutMain = findViewById(R.id.ln1);
        // Each toolbar button is width/4 wide and three quarters of that tall, with integer
        // division. With a width of 1080 that is 270 by 202, since 270*3 = 810 and 810/4 = 202.
        buttonSticker = new Button(this);
        buttonSticker.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
        buttonSticker.setX(width / 2);
        // Bottom-row buttons sit at height minus the button height, for example 1920 - 202 = 1718.
        // Across that row, background is at x 0, text at width/4, sticker at width/2 and colour at
        // 3*width/4.
        buttonSticker.setY(height - (width / 4 * 3 / 4));
        buttonSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBorder();
                listview.setVisibility(View.GONE);
                listSticker.setVisibility(View.VISIBLE);
            }
        });
        buttonBackground = new Button(this);
        buttonBackground.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonBackground.setBackgroundResource(R.drawable.button_bg_insert);
        buttonBackground.setX(0);
        buttonBackground.setY(height - (width / 4 * 3 / 4));
        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBorder();
                listview.setVisibility(View.VISIBLE);
                listSticker.setVisibility(View.GONE);
            }
        });
        buttonText = new Button(this);
        buttonText.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonText.setBackgroundResource(R.drawable.button_text_insert);
        buttonText.setX(width / 4);
        buttonText.setY(height - (width / 4 * 3 / 4));
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBorder();
                startActivity(new Intent(InsertBackgroundActivity.this, EditTextActivity.class));
            }
        });
        buttonSave = new Button(this);
        buttonSave.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonSave.setBackgroundResource(R.drawable.button_save_insert);
        buttonSave.setX(width * 3 / 4);
        buttonSave.setY(0);
        // Save sits at the top right and Back at the top left, both at y 0.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected sticker leaves edit state before the capture, so it is drawn in its
                // normal state in the saved image.
                if (InsertBackgroundActivity.mCurrentView != null) {
                    InsertBackgroundActivity.mCurrentView.setInEdit(false);
                }
                // The capture is taken from the frame's current on-screen size, and the file is
                // written on the UI thread.
                returnedBitmap = getMainFrameBitmap(frameLayoutSticker);
                if (saveImage(returnedBitmap)) {
                    startActivityForResult(new Intent(InsertBackgroundActivity.this, ShareActivity.class), 1001);
                } else {
                    Toast.makeText(getApplicationContext(), "Could not save the photo", Toast.LENGTH_SHORT).show();
                }
                // The interstitial is requested after the share screen starts, whether or not the
                // save succeeded.
                showAdmobInterstitial();
            }
        });
        buttonColor = new Button(this);
        buttonColor.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonColor.setBackgroundResource(R.drawable.button_color_insert);
        buttonColor.setX(width * 3 / 4);
        buttonColor.setY(height - (width / 4 * 3 / 4));
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBorder();
                openDialog(true);
            }
        });
        buttonBackEditor = new Button(this);
        buttonBackEditor.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonBackEditor.setBackgroundResource(R.drawable.button_eraser_insert);
        buttonBackEditor.setX(0);
        buttonBackEditor.setY(0);
        buttonBackEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBorder();
                // Closing this screen returns to whichever activity started it; the composed image
                // is not saved.
                finish();
            }
        });

        // mViews must exist before addCutOutView runs below, because that method appends to it.
        mViews = new ArrayList<View>();
        frameLayoutSticker = new FrameLayout(this);
        // The frame is a width-by-width square; with a width of 1080 it is 1080 by 1080, placed at
        // y = height/10, which is 192 for a height of 1920.
        frameLayoutSticker.setLayoutParams(new LinearLayout.LayoutParams(
                width, width, 17.0f));
        frameLayoutSticker.setBackgroundColor(Color.DKGRAY);
        frameLayoutSticker.setY(height / 10);
        layoutMain.addView(buttonSticker);
        layoutMain.addView(buttonBackground);
        layoutMain.addView(buttonText);
        layoutMain.addView(buttonSave);
        layoutMain.addView(buttonBackEditor);
        layoutMain.addView(buttonColor);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.topMargin = height / 10 + width;

        // The frame is added after the buttons, so within layoutMain it draws above any of them it
        // overlaps.
        layoutMain.addView(frameLayoutSticker);
        imageViewBackground = new ImageView(this);
        imageViewBackground.setImageBitmap(getBitmapFromAsset(this, "Background/b4.jpg"));
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(
                width, width));
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InsertBackgroundActivity.mCurrentView != null) {
                    InsertBackgroundActivity.mCurrentView.setInEdit(false);
                }
            }
        });
        // The background ImageView is the frame's first child, so every sticker added later draws
        // above it. Tapping it deselects the current sticker.
        frameLayoutSticker.addView(imageViewBackground);
        // Reads the cut-out from a fixed file at the external storage root. If decoding fails, a
        // StickerView is still created with a null bitmap.
        addCutOutView(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_dev.png"));
        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                removeBorder();
                // Position 0 opens the gallery picker; any other position p loads
                // Background/bp.jpg from assets, for example p = 4 loads b4.jpg, the same image
                // shown at start.
                if (position == 0) {
                    loadImage();
                } else {
                    imageViewBackground.setImageBitmap(getBitmapFromAsset(InsertBackgroundActivity.this, "Background/b" + position + ".jpg"));
                }
            }
        });

        listview.setAdapter(mAdapter);
        listview.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Both lists sit at 80% of the screen height, for example y 1536 for a height of 1920, and
        // overlap. The Background and Sticker buttons switch which one is visible.
        listview.setY((int) (height * 0.8));
        listview.setVisibility(View.VISIBLE);


        listSticker = findViewById(R.id.listSticker);
        listSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                removeBorder();
                // Adds the full-size asset whose index equals the clicked position, so the sticker
                // matches the thumbnail at the same index.
                addStickerView(getBitmapFromAsset(InsertBackgroundActivity.this, "Sticker/sticker_" + position + ".png"));
            }
        });

        listSticker.setAdapter(mAdapterSticker);
        listSticker.setBackgroundColor(Color.parseColor("#e9e9e9"));
        listSticker.setY((int) (height * 0.8));
        listSticker.setVisibility(View.GONE);
    }

    /**
     * Picks up a text image when returning from another screen. Any exception, including a failed
     * decode inside addStickerView, is swallowed so that resuming never fails here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag is read and then cleared on every resume, so one text image is added at
            // most once.
            if (isTextOK == true) {
                addStickerView(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_dev.png"));
                SharedPreferences.Editor editor = prefs.edit();
                // Stores false under a fixed preference key built by string concatenation; nothing
                // in this class reads that key back.
                editor.putBoolean("com.dev.cutout.bubble_id" + ".true", false);
                editor.apply();
            }
            isTextOK = false;
        } catch (Exception e) {
        }
    }

    /**
     * Opens the colour picker seeded with the last chosen colour, with alpha editing when
     * supportsAlpha is true.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                InsertBackgroundActivity.this.color = color;
                // Formats the colour as eight hex digits in AARRGGBB order, for example 0xFFAC3342
                // becomes "#ffac3342", which Color.parseColor reads back to the same int.
                String hexColor = String.format("#%08x", (0xFFFFFFFF & color));
                // Clearing the bitmap first lets the solid background colour show across the whole
                // square.
                imageViewBackground.setImageBitmap(null);
                imageViewBackground.setBackgroundColor(Color.parseColor(hexColor));
            }
        }
        );
        dialog.show();
    }

    /**
     * Takes the selected sticker out of edit state while leaving it current; it does nothing when
     * no sticker has been selected.
     */
    public void removeBorder() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a "Cut Out Now" folder at the external
     * storage root. It returns the file path, or "" on any failure.
     */
    public String savePhoto(Bitmap bitmap) {
        File folderF = new File(Environment.getExternalStorageDirectory(),
                "Cut Out Now");
        folderF.mkdir();
        Calendar c = Calendar.getInstance();
        // The name joins the Calendar fields without padding or separators; MONTH is zero-based,
        // so the first month contributes "0".
        File f = new File(folderF, fromInt(c.get(Calendar.MONTH))
                + fromInt(c.get(Calendar.DAY_OF_MONTH)) + fromInt(c.get(Calendar.YEAR))
                + fromInt(c.get(Calendar.HOUR_OF_DAY)) + fromInt(c.get(Calendar.MINUTE))
                + fromInt(c.get(Calendar.SECOND)) +
                ".jpg"
        );
        try {
            FileOutputStream fo = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG,
                        100, fo);
                fo.flush();
                fo.close();
                scanPhoto(f.toString());
                return f.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Indexes one file through a dedicated scanner connection. The scan is requested once the
     * connection is up and the connection is closed when the scan completes.
     */
    public void scanPhoto(final String imageFileName) {
        // The connection is kept in msConn so that both callbacks can reach it; a second call
        // before the first scan finishes replaces that reference.
        msConn = new MediaScannerConnection(this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        msConn.scanFile(imageFileName, null);
                        Log.i("msClient obj", "connection established");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        msConn.disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });
        msConn.connect();
    }

    /**
     * The root container from the layout; onCreate adds every button and the sticker frame to it.
     */
    FrameLayout layoutMain;

    /**
     * Starts loading a new ad. It also runs from onAdClosed, so after each ad is shown another one
     * is fetched.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Saves a bitmap off the UI thread with savePhoto, then either opens the done screen or shares
     * the file. The save result travels through the activity field linkSave.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean share;

        /**
         * Must be constructed on the UI thread, because it creates and shows the progress dialog
         * immediately, before execute is called.
         */
        public SaveThread(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.share = share;
            savingProcessing = new ProgressDialog(InsertBackgroundActivity.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            linkSave = savePhoto(bitmap);
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProcessing.dismiss();
            // An empty linkSave means savePhoto failed. That case, or share set to false, opens
            // the done screen with the path, possibly empty, under LINK_PHOTO and request code
            // 2000.
            if (linkSave.equals("") || share == false) {
                Intent intent = new Intent(InsertBackgroundActivity.this, InsertBackgroundDoneActivity.class);
                intent.putExtra(LINK_PHOTO, linkSave);
                startActivityForResult(intent, 2000);
            } else {
                // Shares the saved file through a chooser as an image stream with placeholder
                // subject and body text, using a file URI built from linkSave.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        }
    }
}
