/*
 * Backs a ViewPager with one page per cursor row, built from the row's _ID, data_version and mime
 * columns and the matching id.version.hb file under the mount root's resources directory. PDF rows
 * become a rendered page bitmap, a PDFView layout or a worker-loaded preview, depending on API
 * level and mAttachPhotoView. Other rows become Picasso-loaded images, with a badge when XMP marks
 * them equirectangular. The adapter registers itself on the default EventBus; its previous/next
 * page handlers either change a per-position page index and call notifyDataSetChanged so the page
 * is rebuilt, or drive the PDFView found by its resource-ID tag.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.com.zenretia.custombottomsheetbehavior.lib.utils.DimensionUtils;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.panorama.Panorama;
import com.google.android.gms.panorama.PanoramaApi;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.hampclientwrappers.ResourceWrapper;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventInvalidateOptionsMenu;
import com.taldatra.app.util.Events.EventPdfNextPage;
import com.taldatra.app.util.Events.EventPdfPreviousPage;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.XmpUtil;
import com.taldatra.app.widgets.TouchStealingFrameLayout;
import com.taldatra.app.widgets.treecards.junctions.PdfBitmapRenderer;
import com.taldatra.hamp.type.IdVersion;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages are the views themselves: instantiateItem returns the added view and isViewFromObject
 * compares by identity. Which view a row gets depends on its mime, on mAttachPhotoView and on
 * whether the device runs Lollipop or later.
 */
public class PhotoPagerCursorAdapter extends PagerAdapter {

    /**
     * Source rows; each must have _ID, data_version and mime columns or getColumnIndexOrThrow
     * throws. Every reader moves this cursor with moveToPosition, so no caller may rely on its
     * position staying put. Null or closed means an empty pager.
     */
    public Cursor mCursor = null;
    public ViewPager mViewPager = null;

    /**
     * True gives zoomable PhotoView pages and page-by-page PDF rendering with no click listener;
     * false gives cropped previews whose clicks open a panorama viewer or post EventShowFragment.
     */
    private boolean mAttachPhotoView = false;
    /**
     * Only checked for null: when null, clicks on non-360 previews do nothing.
     */
    private MyBottomSheetPageBase mBottomSheetPageBase = null;

    /**
     * Last count handed to the pager; getCount compares against it to notice the cursor becoming
     * null or closed.
     */
    private int count = 0;

    public PhotoPagerCursorAdapter(ViewPager viewPager,
                                   Cursor cursor,
                                   boolean attachPhotoView,
                                   MyBottomSheetPageBase sheetPageBase) {
        mCursor = cursor;
        mViewPager = viewPager;
        mAttachPhotoView = attachPhotoView;
        mBottomSheetPageBase = sheetPageBase;

        // Registration makes the two @Subscribe page handlers live; an EventBusException here is
        // only printed, and the adapter then works without PDF paging events.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e){ e.printStackTrace(); }
    }

    /**
     * Swaps the cursor reference and asks the pager to revalidate each page through
     * getItemPosition.
     */
    public final void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Only views whose untagged tag is a Long keep their place, and only the pre-Lollipop PDFView
     * layouts set one; they move to wherever their resource ID now sits. Every other page gets
     * POSITION_NONE, so notifyDataSetChanged destroys and re-instantiates it, which is how the
     * Lollipop PDF pages pick up a new mPdfCurPage value.
     */
    @Override
    public final int getItemPosition(Object object) {

        // If this is one of our views, look up its current position
        // by the resource ID stored in its tag.
        if (object instanceof View) {
            Object objectTag = ((View) object).getTag();
            if (objectTag != null && objectTag instanceof Long) {
                long resource_id = (long) objectTag;
                Optional<Integer> pos =
                    PhotoPagerCursorAdapter.this.getPagerPositionForResourceId(resource_id);
                // A resource ID no longer present in the cursor falls through to POSITION_NONE and
                // its page is removed.
                if (pos.isPresent())
                    return pos.get();
            }
        }

        return POSITION_NONE;
    }

    /**
     * Reads _ID and data_version of the row at position; with no usable cursor it returns id 0,
     * version 0, which callers still turn into the file name 0.0.hb.
     */
    private IdVersion getDataIdVersionForPagerPosition(final int position) {
        IdVersion idVersion;
        if (mCursor == null || mCursor.isClosed()) {
            idVersion = new IdVersion().setId(0).setVersion(0);
        } else {
            mCursor.moveToPosition(position);
            long id = mCursor
                    .getLong(mCursor
                            .getColumnIndexOrThrow(BaseColumns._ID));
            long version = mCursor
                    .getLong(mCursor
                            .getColumnIndexOrThrow("data_version"));
            idVersion = new IdVersion().setId(id).setVersion(version);
        }
        return idVersion;
    }

    /**
     * Same row lookup but only the _ID; -1 stands for no usable cursor.
     */
    public final long getResourceIdForPagerPosition(final int position) {
        long resource_id;
        if (mCursor == null || mCursor.isClosed()) {
            resource_id = -1;
        } else {
            mCursor.moveToPosition(position);

            resource_id = mCursor
                    .getLong(mCursor
                            .getColumnIndexOrThrow(BaseColumns._ID));
        }
        return resource_id;
    }

    /**
     * Linear scan from position 0, so cost grows with the row count, and the cursor is left on the
     * matched row or on the last row. Example: with IDs 7, 9, 4, looking up 4 returns
     * Optional.of(2) and looking up 5 returns absent.
     */
    public final Optional<Integer> getPagerPositionForResourceId(final long resource_id) {
        int pos = 0;
        while (pos < getCount()) {
            long temp = getResourceIdForPagerPosition(pos);
            if (temp == resource_id)
                return Optional.of(pos);
            pos++;
        }
        return Optional.absent();
    }

    /**
     * With a null or closed cursor the count drops to 0, and notifyDataSetChanged fires only on
     * the first such call after a nonzero count, because count is then 0 and the check fails.
     * Otherwise the cursor's count is cached and returned.
     */
    @Override
    public final int getCount() {

        if (mCursor == null || mCursor.isClosed()) {
            if (count != 0) {
                count = 0;
                notifyDataSetChanged();
            }
        } else
            count = mCursor.getCount();

        return count;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return instantiateItemView(container, position);
    }

    /**
     * Builds, tags and adds the page for position, then returns it as the pager's key object.
     * Example of the branch choice: an image/jpeg row with mAttachPhotoView false and no
     * equirectangular XMP gets a RelativeLayout holding one center-cropped ImageView.
     */
    private View instantiateItemView(final ViewGroup container, final int position) {

        // Stays null without a usable cursor, which sends the row down the image branches.
        String mime = null;
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.moveToPosition(position);
            mime = mCursor.getString(mCursor
                    .getColumnIndexOrThrow("mime"));
        }

        /**
         * Instantiating a photo means a filename, so get the mime type and id/version
         */
        final IdVersion idVersion = getDataIdVersionForPagerPosition(position);

        View photoView;

        /**
         * PDF instantiate item
         */
        if ("application/pdf".equals(mime)) {

            // Preview mode: on Lollipop and later the ImageView and IdVersion go to
            // PdfBitmapRenderer with its WORKER option; earlier releases fall back to a PDFView
            // layout.
            if (!mAttachPhotoView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImageView iconView = new ImageView(container.getContext());
                    iconView.setBackgroundResource(R.drawable.pdf_placeholder_background);
                    ImageView imageView = iconView;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    PdfBitmapRenderer.getInstance().loadPdf(imageView, idVersion,
                            PdfBitmapRenderer.LOAD_ON_THREAD.WORKER);
                    photoView = iconView;
                } else {
                    File file =
                            ResourceWrapper.getFile(true, idVersion, mime);
                    LayoutInflater inflater = (LayoutInflater) container.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.pager_item_pdf, null, false);
                    View pdfRendererView = vg.findViewById(R.id.pdf_renderer_view);
                    if (pdfRendererView != null && pdfRendererView instanceof PDFView) {
                        PDFView pdfView = (PDFView) pdfRendererView;
                        try {
                            // A FileNotFoundException is swallowed, leaving the PDFView unloaded
                            // inside the layout.
                            pdfView.fromFile(file).
                                    enableSwipe(false).pageNumbers(0).load();
                        } catch (FileNotFoundException e) {
                        }
                    }
                    // The layout's root must be a TouchStealingFrameLayout or this cast throws;
                    // here it steals touches, unlike the full-screen variant below.
                    TouchStealingFrameLayout l = (TouchStealingFrameLayout) vg;
                    l.mStealTouches = true;
                    // The Long resource-ID tag lets getItemPosition keep this page across data
                    // changes and lets the page handlers find it with findViewWithTag.
                    l.setTag(getResourceIdForPagerPosition(position));
                    photoView = l;
                }
            } else {

                File file =
                        ResourceWrapper.getFile(true, idVersion, mime);

                // Lollipop and later: render a single PDF page into a bitmap, choosing the page
                // from mPdfCurPage for this pager position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PhotoView theView = new PhotoView(container.getContext());
                    photoView = theView;

                    try {
                        ParcelFileDescriptor parcelFileDescriptor =
                                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                        PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                        // Recorded per pager position so the next-page handler knows the last
                        // valid page index.
                        mPdfPageCount.put(position, pdfRenderer.getPageCount());

                        // SparseIntArray returns 0 for positions never paged, so a fresh document
                        // opens on its first page; the clamp keeps a stale index valid, e.g. a
                        // stored 7 with 5 pages renders page 4.
                        int pageNum = mPdfCurPage.get(position);
                        if (pageNum < 0) {
                            pageNum = 0;
                        } else if (pageNum >= pdfRenderer.getPageCount()) {
                            pageNum = pdfRenderer.getPageCount() - 1;
                        }
                        PdfRenderer.Page curPage = pdfRenderer.openPage(pageNum);

                        // Screen size in pixels from the dp configuration and density held on
                        // MainActivity.
                        float sw = (float) MainActivity.sConfiguration.screenWidthDp *
                                MainActivity.sDensity;
                        float sh = (float) MainActivity.sConfiguration.screenHeightDp *
                                MainActivity.sDensity;

                        float mw2;
                        float mh2;
                        float ratioScreen = sh / sw;
                        float ratioPage = (float) curPage.getHeight() / (float) curPage.getWidth();
                        // A page relatively taller than the screen gets twice the pdf_page_height
                        // dimension as its height; otherwise twice the screen width as its width,
                        // with the other side following the page's aspect ratio. Example: a
                        // 1080x1920 screen (ratio 1.78) and a 612x792 page (ratio 1.29) take the
                        // else branch, giving 2160 by 2795.
                        if (ratioPage > ratioScreen) {
                            float heightScale = mViewPager.getContext().getResources().getDimension(R.dimen.pdf_page_height) * 2;
                            mh2 = heightScale;
                            mw2 = heightScale * (float) curPage.getWidth() / (float) curPage.getHeight();
                        } else {
                            float widthScale = (float) MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity * 2;
                            mw2 = widthScale;
                            mh2 = widthScale * (float) curPage.getHeight() / (float) curPage.getWidth();
                        }

                        // If either side came out smaller than the page's own reported size, both
                        // sides revert to that size.
                        if (mw2 < curPage.getWidth() || mh2 < curPage.getHeight()) {
                            mw2 = curPage.getWidth();
                            mh2 = curPage.getHeight();
                        }

                        // Caps the longer side at 3000 while keeping the aspect ratio. Example: a
                        // 1440-pixel-wide screen gives 2880 by 3727 for the page above, so the
                        // height becomes 3000 and the width 3000/1.29, about 2318.
                        if (mw2 >= 3000F || mh2 >= 3000F) {
                            // constrain dimensions to not exceed 3000
                            if (ratioPage > 1F) {
                                mh2 = 3000F;
                                mw2 = 3000F / ratioPage;
                            } else {
                                mw2 = 3000F;
                                mh2 = 3000F * ratioPage;
                            }
                        }

                        // ARGB_4444 takes two bytes per pixel, half of ARGB_8888, so a 2160x2795
                        // bitmap needs about 12 MB.
                        Bitmap drawBitmap = Bitmap.createBitmap((int) mw2, (int) mh2, Bitmap.Config.ARGB_4444);

                        // A new bitmap is transparent, so it is filled first; areas the page does
                        // not paint show this color instead.
                        drawBitmap.eraseColor(mViewPager.getContext().getResources().getColor(R.color.photo_metadata_background));
                        curPage.render(drawBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        /**
                         * Set up the image
                         */
                        theView.setImageBitmap(drawBitmap);
                        theView.setMaximumScale(10);

                        // A renderer allows only one open page at a time, so the page is closed
                        // before the renderer, which also owns and closes the file descriptor.
                        curPage.close();
                        pdfRenderer.close();

                        // Posted after mPdfPageCount holds this document's count.
                        EventBus.getDefault().post(new EventInvalidateOptionsMenu());
                    } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Pre-Lollipop full-screen PDF: a PDFView layout that does not steal touches,
                    // tagged with the resource ID like the preview variant.
                    LayoutInflater inflater = (LayoutInflater) container.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.pager_item_pdf, null, false);
                    View pdfRendererView = vg.findViewById(R.id.pdf_renderer_view);
                    if (pdfRendererView != null && pdfRendererView instanceof PDFView) {
                        try {
                            PDFView pdfView = (PDFView) pdfRendererView;
                            pdfView.fromFile(file).
                                    enableSwipe(false).showMinimap(false).load();
                        } catch (FileNotFoundException e) {
                        }
                        ((TouchStealingFrameLayout) vg).mStealTouches = false;
                    }
                    vg.setTag(getResourceIdForPagerPosition(position));
                    photoView = vg;
                }
            }

        } else if (mAttachPhotoView) {

            /**
             * For a photo view, use a photoview instead and allow it to handle
             * touch events
             */
            PhotoView photoViewView = new PhotoView(
                    container.getContext());

            // Full-screen photo: Picasso decodes the .hb file to at most the screen size in
            // pixels, onlyScaleDown leaves smaller images as they are, and centerInside fits the
            // whole image so PhotoView can zoom it.
            String root = Mounts.getRoot();
            File dir = new File(root, "/resources/");
            Uri photoUri = Uri.fromFile(new File(dir, idVersion.id + "."
                    + idVersion.version + ".hb"));
            Picasso.with(container.getContext())
                    .load(photoUri)
                    .resize((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity),
                            (int) (MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity))
                    .onlyScaleDown()
                    .centerInside()
                    .into(photoViewView);

            photoView = photoViewView;
        } else {

            /**
             * Create the non-pdf imageview in a RelativeLayout and include a 360 icon if
             * necessary
             */
            String root = Mounts.getRoot();
            File dir = new File(root, "/resources/");
            File jpeg = new File(dir, idVersion.id + "."
                    + idVersion.version + ".hb");

            // Reads the file's XMP on this thread for every instantiation; true adds the 360
            // badge.
            boolean is_360 = is360(idVersion);
            if (is_360) {
                ViewGroup container_fl = new RelativeLayout(container.getContext());
                ImageView iv = new ImageView(container.getContext());
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                                .MATCH_PARENT);
                iv.setLayoutParams(p);
                container_fl.addView(iv);

                ImageView iv2 = new ImageView(container.getContext());
                iv2.setImageResource(R.drawable.ic_photo_360_badge);
                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Badge sits bottom-left; with density 3 the left margin is 42 px and the bottom
                // margin 6 px plus the photo_360_badge_margin_bottom dimension.
                p2.bottomMargin = (int) (2f * MainActivity.sDensity) +
                        (int) MyApplication.getInstance().getResources().getDimension(R.dimen.photo_360_badge_margin_bottom);
                p2.leftMargin = (int) (14f * MainActivity.sDensity);
                iv2.setLayoutParams(p2);
                container_fl.addView(iv2);
                photoView = container_fl;

                // set the objectview to the imageview for the placeholder image
                iv.setBackgroundResource(R.drawable.photo_placeholder_background);
                iv.setImageDrawable(new ColorDrawable(container.getContext().getResources().getColor(R.color.photo_placeholder)));
                // Target box is screen width by DimensionUtils.getAnchorHeight; onlyScaleDown
                // keeps small images from being enlarged, centerCrop fills the box, and the
                // ColorDrawable shows until the load finishes.
                RequestCreator req = Picasso.with(container.getContext())
                        .load(jpeg)
                        .placeholder(iv.getDrawable())
                        .resize((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity),
                                DimensionUtils.getAnchorHeight(container.getContext()))
                        .onlyScaleDown()
                        .centerCrop();

                // Tagging groups the request under R.id.image_view, which Picasso can use to
                // pause, resume or cancel such loads together.
                req.tag(R.id.image_view);

                req.into(iv, null);
                // Scale type applies to whatever drawable the view shows, the placeholder as well
                // as the loaded bitmap.
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Same layout and load as the 360 case, without the badge.
                RelativeLayout container_fl = new RelativeLayout(container.getContext());
                ImageView iv = new ImageView(container.getContext());
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                                .MATCH_PARENT);
                iv.setLayoutParams(p);
                container_fl.addView(iv);
                photoView = container_fl;

                iv.setBackgroundResource(R.drawable.photo_placeholder_background);
                iv.setImageDrawable(new ColorDrawable(container.getContext().getResources().getColor(R.color.photo_placeholder)));

                /**
                 * Load the image
                 */
                RequestCreator req = Picasso.with(container.getContext())
                        .load(jpeg)
                        .placeholder(iv.getDrawable())
                        .resize((int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity),
                                DimensionUtils.getAnchorHeight(container.getContext()))
                        .onlyScaleDown()
                        .centerCrop();

                req.tag(R.id.image_view);

                req.into(iv, null);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        // Preview pages only: a click either opens a panorama viewer or asks for the detail
        // fragment.
        if (!mAttachPhotoView) {
            photoView.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /**
                     * 360 degree/interactive? launch intent and jump out
                     */
                    final IdVersion dataIdVersion = (IdVersion) v.getTag(R.id.child_tag_id);
                    // Re-reads the file's XMP on each click rather than reusing the value computed
                    // during instantiation.
                    final boolean is_360 = PhotoPagerCursorAdapter.is360(dataIdVersion);
                    if (is_360) {
                        final Uri intentStreetViewUri;
                        String root = Mounts.getRoot();
                        File dir = new File(root, "/resources/");
                        intentStreetViewUri = Uri.fromFile(new File(dir, dataIdVersion.id +
                                "." + dataIdVersion.version + ".hb"));

                        GoogleApiClient client = MainActivity.mClient;
                        // Without a connected MainActivity.mClient the click does nothing.
                        if (client.isConnected()) {
                            final Context context = container.getContext();
                            Panorama.PanoramaApi.loadPanoramaInfo(client, intentStreetViewUri)
                                    .setResultCallback(
                                            new ResultCallback<PanoramaApi.PanoramaResult>() {
                                                @Override
                                                public void onResult(PanoramaApi.PanoramaResult result) {
                                                    // A successful load with no viewer intent is
                                                    // ignored; a failed load posts an alert crouton.
                                                    if (result.getStatus().isSuccess()) {
                                                        Intent viewerIntent = result.getViewerIntent();
                                                        if (viewerIntent != null) {
                                                            context.startActivity(viewerIntent);
                                                        }
                                                    } else {
                                                        EventBus.getDefault().post(new EventCrouton("StreetView viewer not found", de.keyboardsurfer.android.widget.crouton.Style.ALERT));
                                                    }
                                                }
                                            });
                        }
                    } else {
                        if (mBottomSheetPageBase != null) {
                            /**
                             * navigate to a new photo or go to fullscreen here
                             */
                            long res_id = getResourceIdForPagerPosition(position);

                            EventBus.getDefault().post(new
                                    EventShowFragment(EventShowFragment.Type.REGULAR, 13, Optional
                                    .of(res_id), Optional.<Long>absent(), Optional.of(0)));
                        }
                    }
                }
            });
        }
        // Keyed tag, separate from the untagged Long used by getItemPosition, so both can sit on
        // the same view.
        photoView.setTag(R.id.child_tag_id, getDataIdVersionForPagerPosition(position));
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    /**
     * Removing the view is enough because it is the page object; mPdfCurPage and mPdfPageCount
     * keep their entries for the position.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Page count per pager position, written only when a Lollipop full-screen PDF page is built.
     */
    public SparseIntArray mPdfPageCount = new SparseIntArray();
    /**
     * Current page per pager position; absent keys read as 0. Entries follow the position, not the
     * resource ID, so they stay with the slot if the cursor's rows move.
     */
    private SparseIntArray mPdfCurPage = new SparseIntArray();

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Runs on the main thread. Lollipop and later: steps the stored page back when above 0 and
     * rebuilds pages via notifyDataSetChanged. Earlier: finds the page by its Long tag and calls
     * showPage with getCurrentPage() - 1, e.g. 3 becomes 2.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventPdfPreviousPage ev) {
        int curPos = mViewPager.getCurrentItem();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int curPage = mPdfCurPage.get(curPos);
            if (curPage > 0) {
                mPdfCurPage.put(curPos, curPage - 1);
                notifyDataSetChanged();
            }
        } else {
            long res_id = getResourceIdForPagerPosition(curPos);
            View v = mViewPager.findViewWithTag(res_id);
            View p = v.findViewById(R.id.pdf_renderer_view);
            if (p != null && p instanceof PDFView) {
                PDFView pdfView = (PDFView) p;
                int curPage = pdfView.getCurrentPage() + 1;
                pdfView.showPage(curPage - 1 - 1);
            }
        }
    }

    /**
     * Mirror of the previous handler. A position never rendered has a stored count of 0, so the
     * limit check fails and nothing changes; earlier releases call showPage with getCurrentPage()
     * + 1.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventPdfNextPage ev) {
        int curPos = mViewPager.getCurrentItem();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int pageCount = mPdfPageCount.get(curPos);
            int curPage = mPdfCurPage.get(curPos);
            if (curPage < pageCount - 1) {
                mPdfCurPage.put(curPos, curPage + 1);
                notifyDataSetChanged();
            }
        } else {
            long res_id = getResourceIdForPagerPosition(curPos);
            View v = mViewPager.findViewWithTag(res_id);
            View p = v.findViewById(R.id.pdf_renderer_view);
            if (p != null && p instanceof PDFView) {
                PDFView pdfView = (PDFView) p;
                int curPage = pdfView.getCurrentPage() + 1;
                pdfView.showPage(curPage + 1 - 1);
            }
        }
    }

    /**
     * Determine if this is a 360 image
     * @return true if the photo's XMP projection type is equirectangular
     */
    private static boolean is360(IdVersion data_id) {

        // Builds the same resources-directory path as the pages. An XMPException gives false, as
        // does a missing ProjectionType under the panorama namespace.
        String root = Mounts.getRoot();
        File dir = new File(root, "/resources/");
        File jpeg = new File(dir, data_id.id + "." + data_id.version + ".hb");

        boolean is_360 = false;
        try {
            XMPMeta meta = XmpUtil
                    .extractOrCreateXMPMeta(jpeg.getAbsolutePath());
            XMPProperty prop = meta.getProperty(
                    "http://ns.google.com/photos/1.0/panorama/", "ProjectionType");
            // The match is exact and case-sensitive on the property's string value.
            is_360 = (prop != null && "equirectangular".equals(prop
                    .getValue()));
        } catch (XMPException e) {
            e.printStackTrace();
        }

        return is_360;
    }

}
