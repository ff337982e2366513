/*
 * Base for fragments that let the user take a new photo or pick an existing image.
 * showPhotoPickerHavePermissions creates the camera target file and builds a chooser with at most
 * one intent per app. That intent is drawn from camera capture, media pick and image get-content.
 * It starts the chooser with the subclass's request code. onActivityResult decides whether the
 * result came from the camera or a picker and passes the resulting Uri to processPickedPhoto. The
 * camera target Uri is kept in instance state so it survives recreation of the fragment.
 */
package com.taldatra.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.taldatra.app.filesystem.Mounts;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PhotoPickerFragment<D> extends DelayedEventFragment<D>
{
    /**
     * Set before the chooser starts, and read back when a result is treated as coming from the
     * camera.
     */
    private Uri mPendingCameraCaptureUri = null;

    private static final String STATE_PENDING_CAMERA_CAPTURE_URI = "pendingCameraCaptureUri";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A saved Uri is restored only if the field is still null, so a value already held is
        // kept.
        if (savedInstanceState != null && mPendingCameraCaptureUri == null)
        {
            mPendingCameraCaptureUri = savedInstanceState.getParcelable(STATE_PENDING_CAMERA_CAPTURE_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PENDING_CAMERA_CAPTURE_URI, mPendingCameraCaptureUri);
    }

    abstract protected int getSelectPictureRequestCode();

    abstract protected void processPickedPhoto(Uri selectedImageUri);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, and cancelled results, are ignored.
        if (requestCode == getSelectPictureRequestCode() && resultCode == Activity.RESULT_OK)
        {
            Uri uriToProcess = null;
            boolean camera = false;

            // Without a returned Uri the result is taken to come from the camera
            if (data != null)
            {
                Uri gallery = data.getData();

                // Example cases: a Uri with a null action is treated as a gallery pick, and a Uri
                // with ACTION_IMAGE_CAPTURE is treated as camera. No Uri, or null data, also
                // counts as camera.
                if (gallery != null)
                {
                    String action = data.getAction();

                    if (action == null)
                    {
                        camera = false;
                    }
                    else
                    {
                        camera = data.getAction().equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                else
                {
                    camera = true;
                }
            }
            else
            {
                camera = true;
            }

            if (camera)
            {
                // The camera case uses the pre-created file Uri. If none was ever created, it is
                // null and nothing is processed.
                uriToProcess = mPendingCameraCaptureUri;
            }
            else
            {
                if (data == null)
                {
                    uriToProcess = null;
                }
                else
                {
                    uriToProcess = data.getData();
                }
            }

            // processPickedPhoto is never called with null.
            if (uriToProcess != null)
            {
                processPickedPhoto(uriToProcess);
            }
        }
    }

    public void showPhotoPickerHavePermissions()
    {
        final Context ctx = this.getActivity();

        // Names follow taldatra-yyyyMMdd_HHmmss.jpg, so two calls within the same second produce
        // the same file name.
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = df.format(new Date());
        File toCreate = null;
        String photoName = "taldatra-" + format + ".jpg";

        // With write permission, photos go to the public Pictures/TaldaTra folder; without it,
        // they go to a photos folder under Mounts.getRoot().
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            toCreate = new File(album, File.separator + "TaldaTra" + File.separator);
        }
        else
        {
            File album = new File(Mounts.getRoot(), File.separator + "photos" + File.separator);
            toCreate = album;
        }

        toCreate.mkdirs();
        // The Uri is stored before any chooser is built, and it stays set even when no chooser is
        // launched.
        mPendingCameraCaptureUri = Uri.fromFile(new File(toCreate, photoName));

        List<Intent> listOfIntents = new ArrayList<Intent>();

        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra("return-data", true);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mPendingCameraCaptureUri);

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent getContentIntent = new Intent();
        getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
        getContentIntent.setTypeAndNormalize("image/*");

        // Deduplication works by package across all three calls. An app that handles several of
        // these intents appears once, with the first intent it matched, and camera capture is
        // checked first.
        listOfIntents = addIntentsToList(ctx, listOfIntents, takePicture);
        listOfIntents = addIntentsToList(ctx, listOfIntents, photoPickerIntent);
        listOfIntents = addIntentsToList(ctx, listOfIntents, getContentIntent);

        Intent chooser = null;

        if (listOfIntents.size() > 0)
        {
            // The last collected intent becomes the chooser's main target, and the rest go in
            // EXTRA_INITIAL_INTENTS. Example: [camA, pickB, contentC] makes a chooser over
            // contentC with camA and pickB as initial intents.
            chooser = Intent.createChooser(listOfIntents.remove(listOfIntents.size() - 1), "Take new photo or pick a jpeg/pdf:");
            // Add the rest of the intents as a "extra"
            Intent[] extraIntents = listOfIntents.toArray(new Intent[0]);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }

        // Nothing is started when no intent was collected or nothing resolves the chooser.
        if (chooser != null && chooser.resolveActivity(getActivity().getPackageManager()) != null)
        {
            startActivityForResult(chooser, getSelectPictureRequestCode());
        }
    }

    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent)
    {
        // Each matching activity gets a copy of the intent targeted at its package. Every entry in
        // the list is targeted, so getPackage() in the duplicate check below is non-null for a
        // list that starts empty.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);

            boolean alreadyAdded = false;
            for (Intent intentInList : list)
            {
                if (intentInList.getPackage().equals(packageName))
                {
                    alreadyAdded = true;
                    break;
                }
            }

            if (!alreadyAdded)
            {
                list.add(targetedIntent);
            }
        }

        return list;
    }
}
