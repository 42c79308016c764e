/*
 * Lets the user take a photo or pick one from the gallery, and shows it in a preview. A camera
 * shot goes to temp.jpg at the root of external storage. When it comes back, it is decoded at
 * reduced size, shown, saved as a new JPEG under Phoenix/default, and the temp file is deleted. A
 * gallery pick is decoded the same way and only shown. onActivityResult tells the two paths apart
 * by the request codes 1 and 2 passed to startActivityForResult.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.network.utils.ImageUtils;

import com.peldedor.belshare.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActPickUpImage extends Activity {

    Button btnSelectPhoto;
    ImageView previewImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_pick_image);

        btnSelectPhoto = (Button) findViewById(R.id.btnSelectPhoto);
        previewImage = (ImageView) findViewById(R.id.viewImage);
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showImageSourceDialog();
            }
        });
    }

    private void showImageSourceDialog() {

        // The labels double as the keys the click handler compares, so a changed label needs its
        // check changed too.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ActPickUpImage.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full-size photo to this file, and onActivityResult
                    // looks up the same name.
                    File tempPhoto = new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhoto));
                    startActivityForResult(intent, 1);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results do nothing, leaving the previous preview.
        if (resultCode == RESULT_OK) {

            // get captured image from camera
            if (requestCode == 1) {

                File tempPhoto = new File(Environment.getExternalStorageDirectory().toString());
                // If temp.jpg is not found, tempPhoto stays the storage root directory itself.
                for (File entry : tempPhoto.listFiles()) {
                    if (entry.getName().equals("temp.jpg")) {
                        tempPhoto = entry;
                        break;
                    }
                }
                try {
                    Bitmap bitmap;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                    // The file URI is read through the content resolver, the same way as a gallery
                    // URI.
                    bitmap = decodeSampled(Uri.fromFile(tempPhoto),
                            bitmapOptions);

                    previewImage.setImageBitmap(bitmap);

                    // The copy goes to Phoenix/default under external storage, a folder that may
                    // not exist yet.
                    String path = android.os.Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "Phoenix" + File.separator + "default";
                    // The temp file is deleted once the copy is saved. The copy is named by
                    // System.currentTimeMillis() inside Phoenix/default.
                    OutputStream outFile = null;
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");

                    try {
                        // The folder is made if absent. If the copy can't be saved (or the photo
                        // not decoded), the temp file stays and the user is told.
                        file.getParentFile().mkdirs();
                        outFile = new FileOutputStream(file);
                        // Re-encoded as JPEG at quality 85, so the saved copy is the reduced
                        // decoded picture, not the camera's original file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                        outFile.flush();
                        outFile.close();
                        tempPhoto.delete();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked after the copy attempt: a temp file that still exists means the save
                    // did not complete.
                    if (tempPhoto.exists()) {
                        Toast.makeText(this, getString(R.string.image_not_saved), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // get gallery image from gallery
            } else if (requestCode == 2) {

                // The content URI is read through the content resolver, which serves any
                // provider's picture, and decoded sampled like a camera shot.
                Uri selectedImage = data.getData();
                Bitmap thumbnail = null;
                try {
                    // On an IOException the bitmap stays null, so the preview below is cleared.
                    thumbnail = decodeSampled(selectedImage, new BitmapFactory.Options());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.w("image from gallery***...", "" + selectedImage);
                previewImage.setImageBitmap(thumbnail);
            }
        }
    }

    /**
     * Decodes the picture at the power-of-two step that still covers the screen, so a photo of
     * many megapixels fits in memory. Null when it is no picture.
     */
    private Bitmap decodeSampled(Uri uri, BitmapFactory.Options options) throws IOException {
        // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled and no
        // pixels are allocated. The stream is opened again for the second pass because the first
        // one has been read.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Uses the longer screen side, so the target does not depend on orientation.
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // The longer side against the screen: given as both sides, it is the only ratio.
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = ImageUtils.calculateInSampleSize(longer, longer, screen, screen);
        // Cleared so the second pass decodes real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
