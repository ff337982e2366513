/*
 * Shows a target's field reports as RecyclerView cards, each backed by a CommentCursorCard that is
 * either built from a database Cursor row or created blank for a new report. processNewCursor
 * merges a fresh cursor into mInternalCommentsCursorCardList, keeps a card the user is still
 * editing, sorts newest first and rebinds. onBindViewHolder then turns each card into a read-only
 * or editable row with a date/reporter footer and a confirmation footer. Edit, delete, add and
 * confirm actions check the initial sync and the login first, then flip a card into edit mode or
 * run a background task on the user-input writer thread group. The edit state is kept in shared
 * preferences under a key supplied by the EditHandlingFragment: it is set to EDITING_REPORT when
 * editing starts and reset to NOT_EDITING when an EventBus save event arrives.
 */
package com.taldatra.app.adapters.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.TextKeyListener;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.adapters.detailviews.MyAPI;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.asynctasks.DeleteResourceTask;
import com.taldatra.app.asynctasks.SaveConfirmTask;
import com.taldatra.app.asynctasks.SuccessCallback;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.VoteWithUser;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.fragments.handlers.EditHandlingFragment;
import com.taldatra.app.hampclientwrappers.ProxyIDWrapper;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventClickedAddComment;
import com.taldatra.app.util.Events.EventSaveResourcesableSucceeded;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.PrivilegeManager;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Truss;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.links.DatePickerDialogClickableSpan;
import com.taldatra.app.widgets.links.EditTextDialogClickableSpan;
import com.taldatra.app.widgets.treecards.junctions.FeedThumbnail;
import com.taldatra.hamp.type.PrivilegeType;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance shares it. Each constructor call overwrites it with the
     * metrics of that activity's default display.
     */
    private static final DisplayMetrics dm = new DisplayMetrics();

    /**
     * Used as the context for login dialogs, clickable spans, image spans and the popup dialogs,
     * and as the source of the display metrics.
     */
    Activity mActivityContext = null;
    /**
     * Supplies the shared-preference keys for the edit state and active version, the API that
     * reloads after a save, the current edit state read in processNewCursor, and the loader
     * restarted after a delete.
     */
    public EditHandlingFragment mEditHandlingFragment = null;
    /**
     * Only consulted for the displayed target id when a blank card is created for a new report.
     */
    public MyBottomSheetPageBase mBottomSheetPageBase = null;

    /**
     * Backing list, where the index is the adapter position. reSort keeps it newest first, but
     * handleAddComment inserts at index 0 without sorting.
     */
    public List<CommentCursorCard> mInternalCommentsCursorCardList = new ArrayList<>();

    // Switches the given card into edit mode (edit option of the comment options dialog):
    static void editComment(CommentsAdapter adapter, Dialog dialog, CommentCursorCard card) {
        // Nothing happens while the sync check blocks editing. Without a login, a login dialog is
        // shown whose callback carries the adapter, card and dialog. Otherwise the card becomes
        // editable and the whole list is rebound. onBindViewHolder then opens the keyboard on that
        // card, and because isAnyCardEditing is now true, every row loses its options-menu click.
        if (!Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
            if (!Utils.isUserLoggedIn()) {
                LocalLoginDialog.showLoginDialog(adapter.mActivityContext,
                        "You need to be signed in to edit field reports...", new EditCommentLoginCallback(adapter, card, dialog));
            } else {
                card.editable = true;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                // The key comes from the fragment, so each editing screen keeps its own state. The
                // value marks a report edit in progress.
                SP.getDef().edit().putInt(adapter.mEditHandlingFragment.getSPEditState(), EditState.EDITING_REPORT).apply();
            }
        }
    }

    // Deletes the given comment (delete option of the comment options dialog):
    static void deleteComment(CommentsAdapter adapter, long targetId, long commentId, Dialog dialog) {
        // Uses the same sync and login gate as editComment. The login callback receives both ids
        // and the dialog so the delete can proceed after signing in.
        if (!Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
            if (!Utils.isUserLoggedIn()) {
                LocalLoginDialog.showLoginDialog(adapter.mActivityContext,
                        "You need to be signed in to delete field reports...", new DeleteCommentLoginCallback(adapter, targetId, commentId, dialog));
            } else {
                // The delete runs on the USERINPUT_DB_WRITER thread group, and
                // CommentDeletedCallback handles success. The dialog is dismissed at once, without
                // waiting for the task to finish.
                new DeleteResourceTask(targetId, commentId, new CommentDeletedCallback(adapter), null)
                        .executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
                dialog.dismiss();
            }
        }
    }

    @Override
    public final long getItemId(int pos) {
        // Out-of-range positions give -1 instead of throwing. Valid positions give the card's
        // comment_id, which for an unsaved card is a proxy id from ProxyIDWrapper.
        if (pos < 0 || pos >= getItemCount()) {
            return -1;
        }
        return mInternalCommentsCursorCardList.get(pos).comment_id;
    }

    @Override
    public final int getItemCount() {
        return mInternalCommentsCursorCardList.size();
    }

    // all rows share a single view type
    @Override
    public final int getItemViewType(int position) {
        return -2147483646;
    }

    public CommentsAdapter(Activity activityContext, EditHandlingFragment editHandlingFragment,MyBottomSheetPageBase bottomSheetPageBase) {

        // Stable ids require getItemId to return one unchanging id per row, and comment_id serves
        // as that id.
        setHasStableIds(true);

        mActivityContext = activityContext;
        // Fills the shared static metrics from this activity's display.
        mActivityContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        mEditHandlingFragment = editHandlingFragment;
        mBottomSheetPageBase = bottomSheetPageBase;
        // EventBus throws EventBusException when the same instance is registered twice. The
        // exception is printed and ignored so construction still completes.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException ebe) {
            ebe.printStackTrace();
        }
    }

    // a replaced adapter no longer handles the page's save events
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for correct layout params but not attached, since
        // RecyclerView attaches the row itself.
        View commentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comments_list_card, viewGroup, false);

        // These are placeholders. onBindViewHolder replaces the click listener on every bind with
        // the options-menu listener or null, while the long-click listener stays and never
        // consumes the event.
        commentView.setOnClickListener(new NoOpClickListener(this));

        commentView.setOnLongClickListener(new NoOpLongClickListener(this));
        return new CommentsCardViewHolder(commentView);
    }



    /**
     * Linear scan over all cards. Because it runs once per bound row, a full rebind costs cards ×
     * cards checks.
     */
    private boolean isAnyCardEditing() {
        for (CommentCursorCard card : mInternalCommentsCursorCardList) {
            if (card.editable) {
                return true;
            }
        }
        return false;
    }

    /**
     * With onOff true, the platform selectableItemBackground attribute is resolved from the
     * application theme and its resource becomes the row background, which gives touch feedback.
     * Resource id 0 is the fallback when the attribute is absent. With onOff false, the background
     * is cleared.
     */
    private static void setRippleBackground(View rowView, boolean onOff) {
        if (onOff) {
            int attrs[] = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = MyApplication.getInstance().obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);
            rowView.setBackgroundResource(backgroundResource);
            // A TypedArray must be recycled after its values are read.
            typedArray.recycle();
        } else {
            rowView.setBackground(null);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {

        // Guards against stale positions so a bind after the list shrank does nothing.
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }

        final CommentCursorCard card = mInternalCommentsCursorCardList.get(pos);

        final CommentsCardViewHolder holder = (CommentsCardViewHolder) viewHolder;

        final ImageView thumbnailView = holder.mCardThumbnailImageView;

        final EditText card_edit_text = holder.mCardEditText;

        final AutofitTextView footer1 = holder.mCommentFooter1;
        final AutofitTextView footer2 = holder.mCommentFooter2;

        final View overflow = holder.mOverflow;

        final View acc_inacc_ll = holder.mCardsAccurateInaccurate;
        final View acc_ll = holder.mCardAccurate;
        final View inacc_ll = holder.mCardInaccurate;

        final View rowView = holder.mRowView;
        // The card is stored on the row view because holders and listeners are reused across
        // positions. Click handlers read this tag to get the card bound at the time of the click.
        rowView.setTag(R.id.card_metadata, card);

        // Keeps the live EditText on the card so the span listeners below can copy the user's
        // typing back into card.text before a rebind. Without that copy, the setText(card.text)
        // call further down would discard unsaved text.
        card.edit_text = card_edit_text;

        if (!card.editable) {
            // A read-only card gets no focus, key listener or movement method, so its text cannot
            // be edited or selected.
            card_edit_text.setFocusable(false);
            card_edit_text.setFocusableInTouchMode(false);
            card_edit_text.setKeyListener(null);
            card_edit_text.setMovementMethod(null);

            footer1.setMovementMethod(null);    // we'll turn on/off just this link
            // The confirmation footer keeps link movement even when read-only, so the withdraw
            // span built in recomputeDerivedFields can be tapped.
            footer2.setMovementMethod(LinkMovementMethod.getInstance());
            overflow.setVisibility(View.VISIBLE);
        } else {
            card_edit_text.setFocusable(true);
            card_edit_text.setFocusableInTouchMode(true);
            card_edit_text.setSelection(card_edit_text.getText().length());  // move cursor to end
            card_edit_text.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES));
            card_edit_text.setMovementMethod(LinkMovementMethod.getInstance());

            // Focus and the soft keyboard are requested on every bind of an editable card,
            // including rebinds caused by the footer dialogs.
            card_edit_text.requestFocus();
            card_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            Keyboard.open(card_edit_text);

            footer1.setMovementMethod(LinkMovementMethod.getInstance());  // we'll turn on/off just this link
            footer2.setMovementMethod(LinkMovementMethod.getInstance());
            overflow.setVisibility(View.GONE);
        }

        // For a new card this is the empty string set in handleAddComment.
        card_edit_text.setText(card.text);

        if (card.editable) {

            // monthOfYear goes straight into Calendar.set, which counts months from 0.
            // Calendar.getInstance starts at the current moment and set changes only year, month
            // and day, so dateObserved keeps the current time of day. The text is copied first
            // because notifyDataSetChanged rebinds this row.
            ClickableSpan datePickerClick = new DatePickerDialogClickableSpan(card, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar result = Calendar.getInstance();
                    result.set(year, monthOfYear, dayOfMonth);
                    card.text = card.edit_text.getText();
                    card.dateObserved = result.getTimeInMillis();
                    card.dateObservedString = Strings.prettyDate(card.dateObserved);
                    notifyDataSetChanged();
                }
            }, mActivityContext);

            // The name is trimmed before it is stored. An input of only spaces becomes an empty
            // but non-null name, and that still overrides author in the footer.
            ClickableSpan reporterNameOverrideClick = new EditTextDialogClickableSpan(card, new EditTextDialogClickableSpan.OnTextSetListener() {
                @Override
                public void onTextSet(String result) {
                    card.text = card.edit_text.getText();
                    card.reporterName = result.trim();
                    notifyDataSetChanged();
                }
            }, mActivityContext);

            // The footer reads edit icon, date, bullet, name. The ImageSpan draws the edit
            // drawable in place of the single "*" character, and both the icon and the italic date
            // sit inside the date-picker click span. Spans are closed in the reverse order of
            // opening.
            Truss footerBuilder = new Truss()
                    // Report's date picker:
                    .pushSpan(datePickerClick)
                    .pushSpan(new ImageSpan(mActivityContext, R.drawable.ic_action_edit, ImageSpan.ALIGN_BOTTOM))
                    .append("*")
                    .popSpan()
                    .append("  ").pushSpan(Truss.italicSpan()).append(card.dateObservedString).popSpan()
                    .popSpan()
                    // Report's editable reporter-name:
                    .append(" " + "\u2022" + " ")
                    .pushSpan(Truss.italicSpan());
            // The reporter name is clickable only with the EDIT_COMMENT privilege. The same check
            // guards the matching popSpan below so pushes and pops stay paired.
            if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.EDIT_COMMENT)) {
                footerBuilder.pushSpan(reporterNameOverrideClick);
            }
            // Name order: reporterName if set, else author, else an empty string. For example, a
            // card with author "Ann" and reporterName "Bo" shows "Bo".
            if (card.reporterName != null) {
                footerBuilder.append(card.reporterName);
            } else if (card.author != null) {
                footerBuilder.append(card.author);
            } else {
                footerBuilder.append("");
            }
            if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.EDIT_COMMENT)) {
                footerBuilder.popSpan();
            }
            footerBuilder.popSpan()
            ;
            footer1.setText(footerBuilder.build());
            // While editing, the confirmation footer is hidden and only the editable date/name
            // line shows.
            footer2.setVisibility(View.GONE);
        } else {
            // The read-only footer is built as date • name, followed by optional • segments for
            // the edited and not-uploaded modifiers.
            Truss footerBuilder = new Truss()
                    // Report's date:
                    .pushSpan(Truss.italicSpan())
                    .append(card.dateObservedString)
                    .popSpan()
                    // Report's reporter name:
                    .append(" " + "\u2022" + " ")
                    .pushSpan(Truss.italicSpan());
            if (card.reporterName != null) {
                footerBuilder.append(card.reporterName);
            } else if (card.author != null) {
                footerBuilder.append(card.author);
            } else {
                footerBuilder.append("");
            }
            footerBuilder.popSpan();
            // recomputeDerivedFields sets modifierEdited to an empty string for cursor cards.
            // modifierNotUploaded is set only for cursor cards with no observed date and a
            // committime of 0.
            if (!TextUtils.isEmpty(card.modifierEdited)) {
                footerBuilder
                        .append(" " + "\u2022" + " ")
                        .pushSpan(Truss.italicSpan())
                        .append(card.modifierEdited)
                        .popSpan();
            }
            if (!TextUtils.isEmpty(card.modifierNotUploaded)) {
                footerBuilder
                        .append(" " + "\u2022" + " ")
                        .pushSpan(Truss.italicSpan())
                        .append(card.modifierNotUploaded)
                        .popSpan();
            }
            footer1.setText(footerBuilder.build());

            // confirmation is null when nobody has an accurate vote, and in that case the second
            // footer is hidden.
            if (!TextUtils.isEmpty(card.confirmation)) {
                Truss confirmationBuilder = new Truss()
                        .pushSpan(Truss.italicSpan())
                        .append(card.confirmation)
                        .popSpan();
                footer2.setText(confirmationBuilder.build());
                footer2.setVisibility(View.VISIBLE);
            } else {
                footer2.setVisibility(View.GONE);
            }
        }

        // The comment owner's thumbnail loads on a worker thread on every bind.
        new FeedThumbnail().loadImage(thumbnailView, card.owner_id, FeedThumbnail.LOAD_ON_THREAD.WORKER);


        // Do final visibility tuning:
        if ((pos == 0) && (!card.editable)) {
            // only show confirm on the first (freshest) item:
            acc_inacc_ll.setAlpha(0f);
            // Alpha is reset to 0 before showing, so the 700 ms fade to full opacity replays
            // whenever the first row is rebound, including after every notifyDataSetChanged.
            acc_inacc_ll.setVisibility(View.VISIBLE);
            acc_inacc_ll.animate().alpha(1f).setDuration(700);
        } else {
            acc_inacc_ll.setVisibility(View.GONE);
        }

        // Options menu for the read-only cards, only while no card is being edited:
        if (!card.editable && !isAnyCardEditing()) {
            // The options menu is offered only on read-only rows, and only while no card is in
            // edit mode. Otherwise the ripple and the click listener are both removed.
            setRippleBackground(rowView, true);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The card is read from the clicked row's tag at click time, not from the card
                    // captured at bind time.
                    final CommentCursorCard tag = (CommentCursorCard) v.getTag(R.id.card_metadata);
                    final long target_id = tag.target_id;
                    final long comment_id = tag.comment_id;
                    final long comment_version = tag.comment_version;
                    // The owner is compared with the stored "id" preference, which defaults to -1.
                    // For example, with owner 42 and stored id 42, both edit and delete are shown
                    // whatever the privileges. For other users, each option needs its own
                    // privilege. Confirm is wired up in every case.
                    final boolean canDelete = tag.owner_id.longValue() == SP.getDef().getLong("id", -1L)
                            || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.DELETE_COMMENT);
                    final boolean canEdit = tag.owner_id.longValue() == SP.getDef().getLong("id", -1L)
                            || PrivilegeManager.getInstance().havePrivilege(PrivilegeType.EDIT_COMMENT);
                    final LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.dialog_comment_options, null);
                    // A new dialog is built on each tap and passed to the option listeners so each
                    // action can dismiss it.
                    final Dialog dialog = new Dialog(mActivityContext, R.style.CustomAlertDialogTheme);

                    View editOption = view.findViewById(R.id.comment_option_edit);
                    editOption.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                    editOption.setOnClickListener(new EditOptionClickListener(CommentsAdapter.this, target_id, comment_id, dialog, tag));

                    View deleteOption = view.findViewById(R.id.comment_option_delete);
                    deleteOption.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                    deleteOption.setOnClickListener(new DeleteOptionClickListener(CommentsAdapter.this, target_id, comment_id, dialog));

                    view.findViewById(R.id.comment_option_confirm).setOnClickListener(new ConfirmOptionClickListener(CommentsAdapter.this, target_id, comment_id, comment_version, dialog, tag));
                    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner. x
                    // is 16 times MainActivity.sDensity, so a density of 2.0 gives 32. y is the
                    // row's on-screen top, which opens the dialog level with the tapped row.
                    wlp.gravity = Gravity.TOP | Gravity.LEFT;
                    wlp.x = (int) (MainActivity.sDensity * 16);
                    final int[] arr = new int[2];
                    v.getLocationOnScreen(arr);
                    wlp.y = arr[1];
                    wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                    dialog.show();
                }
            });
        } else {
            setRippleBackground(rowView, false);
            rowView.setOnClickListener(null);
        }

        // ACCURATE / INACCURATE END CAPS:
        acc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The accurate button's grandparent is expected to be the row view carrying the
                // card_metadata tag. The ids come from that tag, while the card passed on is the
                // one captured at bind. No dialog is involved, so null is passed.
                final CommentCursorCard c = (CommentCursorCard)((View)v.getParent().getParent()).getTag(R.id.card_metadata);
                handleConfirm(c.target_id, c.comment_id, c.comment_version, null, card);


            }
        });
        inacc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An "inaccurate" tap records no vote; it starts a new report through the
                // add-comment path.
                handleAddComment();
            }
        });
    }

    /**
     * Reads the cursor's current row without moving it. A null cursor instead produces a blank,
     * unsaved card for a new report.
     */
    private CommentCursorCard getCommentCardFromCursor(final Cursor cursor) {

        CommentCursorCard card = new CommentCursorCard();

        if (cursor != null) {
            card.fromCursor = true;

            // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of
            // these columns.
            card.owner_id = cursor.getLong(cursor.getColumnIndexOrThrow("owner_id"));
            card.target_id = cursor.getLong(cursor.getColumnIndexOrThrow("target_id"));
            card.comment_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            card.comment_version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));

            final List<VoteWithUser> allVotesList = new ArrayList<>();
            final List<Vote> myVotesList = new ArrayList<>();

            final String voter_displayname_list = cursor.getString(cursor.getColumnIndexOrThrow("voter_displayname_list"));
            final String voter_user_id_list = cursor.getString(cursor.getColumnIndexOrThrow("voter_user_id_list"));
            final String vote_tm_list = cursor.getString(cursor.getColumnIndexOrThrow("vote_tm_list"));
            final String vote_type_list = cursor.getString(cursor.getColumnIndexOrThrow("vote_type_list"));
            final String vote_is_set_list = cursor.getString(cursor.getColumnIndexOrThrow("vote_is_set_list"));

            // Each of these columns holds one entry per vote, joined by
            // Constants.RECORD_SEPARATOR_STRING. Entry i of every list together forms vote i. If
            // any of the four checked columns is null, the card gets no votes.
            if ((voter_user_id_list != null) && (vote_tm_list != null) && (vote_type_list != null) && (vote_is_set_list != null)) {
                // Recast concatenated votes:
                final List<String> displayname_list = Arrays.asList(voter_displayname_list.split(Constants.RECORD_SEPARATOR_STRING, -1));
                // Display names are split with limit -1, which keeps trailing empty entries so an
                // empty last name still holds its slot. The other lists use the default split,
                // which drops trailing empty strings.
                final List<String> user_id_list = Arrays.asList(voter_user_id_list.split(Constants.RECORD_SEPARATOR_STRING));
                final List<String> tm_list = Arrays.asList(vote_tm_list.split(Constants.RECORD_SEPARATOR_STRING));
                final List<String> type_list = Arrays.asList(vote_type_list.split(Constants.RECORD_SEPARATOR_STRING));
                final List<String> is_set_list = Arrays.asList(vote_is_set_list.split(Constants.RECORD_SEPARATOR_STRING));

                // If the id, type, set-flag and time lists differ in length, all votes for this
                // row are dropped. For example, 3 user ids with only 2 timestamps leaves both vote
                // lists empty.
                if ((user_id_list.size() == type_list.size()) &&
                        (user_id_list.size() == is_set_list.size()) &&
                        (user_id_list.size() == tm_list.size())) {
                    for (int i = 0; i < user_id_list.size(); i++) {

                        // Long.parseLong and Integer.parseInt throw NumberFormatException on a
                        // non-numeric entry, which aborts building the card.
                        long user_id = Long.parseLong(user_id_list.get(i));
                        String displayname = displayname_list.get(i);
                        long tm = Long.parseLong(tm_list.get(i));
                        int is_set = Integer.valueOf(is_set_list.get(i));

                        // An is_set of 0 skips the vote entirely. Otherwise the value equals
                        // is_set, and valueIsSet is true only when is_set is positive: "1" gives
                        // value 1 and set, while "-1" gives value -1 and not set.
                        if (is_set != 0) {
                            final VoteType vote_type = VoteType.findByValue(Integer.parseInt(type_list.get(i)));
                            final Vote v = new Vote();
                            v.vote_type = vote_type;
                            v.setValueIsSet(Integer.valueOf(is_set_list.get(i)) > 0);
                            v.setTimestamp(tm);
                            v.setValue(is_set);

                            final VoteWithUser vwu = new VoteWithUser(user_id, displayname, v);
                            allVotesList.add(vwu);
                            // Votes by the user stored under the "id" preference also go into
                            // myVotes as the same Vote object, so both lists share it.
                            if (user_id == SP.getDef().getLong("id", -1L)) {
                                myVotesList.add(v);
                            }
                        }
                    }
                }
            }
            card.allVotes = allVotesList;
            card.myVotes = myVotesList;

            // NOTE: if (committime == 0), then haven't been uploaded yet
            if (cursor.isNull(cursor.getColumnIndexOrThrow("date_observed"))) {
                card.dateObserved = null;  // there is no override
            } else {
                card.dateObserved = cursor.getLong(cursor.getColumnIndexOrThrow("date_observed"));
            }

            if (cursor.isNull(cursor.getColumnIndexOrThrow("reporter_name"))) {
                card.reporterName = null;  // there is no override, just use actual poster
            } else {
                card.reporterName = cursor.getString(cursor.getColumnIndexOrThrow("reporter_name"));
            }

            // The blob is decoded with the platform default charset. A null blob leaves text null.
            final byte[] comment = cursor.getBlob(cursor.getColumnIndexOrThrow("commenttext"));
            if (comment != null) {
                card.text = new String(comment);
            }

            card.author = cursor.getString(cursor.getColumnIndexOrThrow("displayname"));
            card.committime = cursor.getLong(cursor.getColumnIndexOrThrow("committime"));
        } else {
            // New card: owned by the stored user, targeting the displayed page, with a fresh proxy
            // comment id, version 1 and committime 0. fromCursor false protects it from removal in
            // processNewCursor.
            card.fromCursor = false;

            card.owner_id = SP.getDef().getLong("id", -1L);
            card.target_id = mBottomSheetPageBase.displayedId();
            card.comment_id = ProxyIDWrapper.getInstance().getNewProxyID();
            card.comment_version = 1L;
            card.allVotes = new ArrayList<>();
            card.myVotes = new ArrayList<>();
            card.text = "";
            card.author = SP.getDef().getString("displayname", "Me");
            card.dateObserved = System.currentTimeMillis();
            card.committime = 0L;
            card.reporterName = null;
        }

        // Derived strings are computed last because they depend on the dates, votes and fromCursor
        // set above.
        card.recomputeDerivedFields();
        return card;
    }

    public final void handleAddComment() {

        // A blocked sync makes the add a no-op.
        if (Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
            return;
        }

        if (!Utils.isUserLoggedIn()) {
            LocalLoginDialog.showLoginDialog(mActivityContext, "You need to be signed in to add field reports...", new LoginSuccessCallback() {
                @Override
                public void loginSuccess() {
                    // After a successful login, EventClickedAddComment is posted instead of the
                    // card being added here.
                    EventBus.getDefault().post(new EventClickedAddComment());
                }
            });
            return;
        }

        CommentCursorCard card = getCommentCardFromCursor(null);

        card.editable = true;
        // Overrides the values set by getCommentCardFromCursor(null) and marks the card editable
        // before it is shown.
        card.dateObserved = System.currentTimeMillis();
        card.dateObservedString = "now";
        card.text = "";

        // Inserted at the front without reSort. Its dateObserved is the current time, so a later
        // reSort also keeps it first unless another card has a later date.
        mInternalCommentsCursorCardList.add(0, card);   // add to front of list
        notifyDataSetChanged();

        // From here on, processNewCursor keeps this editable card as long as the fragment reports
        // EDITING_REPORT.
        SP.getDef().edit().putInt(mEditHandlingFragment.getSPEditState(), EditState.EDITING_REPORT).apply();
    }

    private void reSort() {
        // restore chronological order:
        Collections.sort(mInternalCommentsCursorCardList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                final CommentCursorCard c1 = (CommentCursorCard) o1;
                final CommentCursorCard c2 = (CommentCursorCard) o2;
                final long tm1 = (c1.dateObserved != null) ? c1.dateObserved : (c1.comment_id < 0L) ? (9_999_999_990L - c1.comment_id) : c1.committime;
                final long tm2 = (c2.dateObserved != null) ? c2.dateObserved : (c2.comment_id < 0L) ? (9_999_999_990L - c2.comment_id) : c2.committime;

                // Arguments are reversed so larger keys come first. Collections.sort is stable, so
                // cards with equal keys keep their current order.
                return Long.compare(tm2, tm1);
            }
        });
    }

    /**
     * Merges in three steps: update or drop existing cards, append rows not yet present, then sort
     * and rebind. A null cursor removes every card that came from the database and keeps only new,
     * unsaved cards. The cursor is closed here, so callers must not use it afterwards.
     */
    public final void processNewCursor(final Cursor cursor) {

        // Walks backwards so remove(i) only shifts cards that were already visited.
        for (int i = mInternalCommentsCursorCardList.size() - 1; i >= 0; i--) {

            final CommentCursorCard c = mInternalCommentsCursorCardList.get(i);

            boolean found = false;

            if (cursor != null) {
                // Verify that all local comments are still present in DB cursor:
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    // _id is read with getInt and compared with the card's Long comment_id.
                    final long local_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    if ((c.comment_id != null) && (c.comment_id == local_id)) {
                        found = true;

                        // the report being edited keeps the user's changes until it is saved
                        if (c.editable && mEditHandlingFragment.getEditState() == EditState.EDITING_REPORT) {
                            break;
                        }
                        CommentCursorCard newCard = getCommentCardFromCursor(cursor);
                        // entries may have changed value, so update them "in place":
                        mInternalCommentsCursorCardList.set(i, newCard);
                        break;
                    }
                }
            }

            if (!found) {
                // remove cards loaded from the DB that are no longer present there:
                if (c.fromCursor) {
                    mInternalCommentsCursorCardList.remove(i);
                }
            }
        }

        // add DB rows that are not yet in the list:
        if (cursor != null) {
            // Appends each row whose _id matches no card, after the removals above. Order is fixed
            // by the reSort that follows.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                final long local_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                boolean found = false;
                for (int j = 0; j < mInternalCommentsCursorCardList.size(); j++) {
                    final CommentCursorCard c = mInternalCommentsCursorCardList.get(j);
                    if ((c.comment_id != null) && (c.comment_id == local_id)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    CommentCursorCard newCard = getCommentCardFromCursor(cursor);
                    // Cards loaded from the database start read-only.
                    newCard.editable = false;
                    mInternalCommentsCursorCardList.add(newCard);
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // restore chronological order:
        reSort();

        notifyDataSetChanged();
    }

    // handle 'accurate':
    public final void handleConfirm(final long target_id, final long comment_id, final long comment_version, final Dialog dialog, final CommentCursorCard card) {

        // Uses the same sync gate as the other actions.
        if (Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
            return;
        }

        if (!Utils.isUserLoggedIn()) {
            // When signed out, the confirm is saved only inside the login callback, and the dialog
            // is dismissed there as well.
            LocalLoginDialog.showLoginDialog(mActivityContext, "You need to be signed in to confirm field reports...", new LoginSuccessCallback() {
                @Override
                public void loginSuccess() {
                    saveConfirm(comment_id, comment_version, card, true, System.currentTimeMillis(), true /* NEW confirm... do not support edit of existing confirm*/);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            // dialog is null when the call comes from a row's accurate button, hence the null
            // check.
            saveConfirm(comment_id, comment_version, card, true, System.currentTimeMillis(), true /* NEW confirm... do not support edit of existing confirm*/);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Always records a VOTE_ACCURATE vote for the given comment id and version. onOff, tm and
     * isNewConfirmNotEdit pass straight to SaveConfirmTask, which also receives this adapter and
     * runs on the USERINPUT_DB_WRITER thread group.
     */
    final void saveConfirm(final long resourceId, final long resourceVersion, final CommentCursorCard card, final boolean onOff, final long tm, final boolean isNewConfirmNotEdit) {
        new SaveConfirmTask(VoteType.VOTE_ACCURATE, resourceId, resourceVersion, card, onOff, tm, isNewConfirmNotEdit, this).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
    }

    /**
     * Runs on the main thread because it touches views and the snackbar. Every
     * EventSaveResourcesableSucceeded received while registered is handled, whichever page it came
     * from.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSaveResourcesableSucceeded eventSave) {
        final long target_id = eventSave.mObject_id;
        final DetailTypeEnum target_type = eventSave.mObject_type;
        MainActivity.getSnackbarHandler().showSnackBar("Thank you! Report saved.");
        ((MyAPI)mEditHandlingFragment.getApi()).requestReload(target_id, target_type);
        reSort();
        notifyDataSetChanged();
        // The value stored here is NOT_EDITING's mValue.
        SP.getDef().edit().putInt(mEditHandlingFragment.getSPEditState(), EditState.NOT_EDITING.mValue).apply();
    }

    /**
     * Caches the row's child views so each bind avoids findViewById.
     */
    public static final class CommentsCardViewHolder extends RecyclerView.ViewHolder {
        final View mRowView;
        final ImageView mCardThumbnailImageView;
        public final EditText mCardEditText;
        final AutofitTextView mCommentFooter1, mCommentFooter2;
        final View mCardsAccurateInaccurate, mOverflow, mCardAccurate, mCardInaccurate;

        public CommentsCardViewHolder(final View v) {
            super(v);
            mRowView = v;
            mCardThumbnailImageView = (ImageView) v.findViewById(R.id.field_report_thumbnail);
            mCardEditText = (EditText) v.findViewById(R.id.hwf_editText);
            // The layout's footer1 view is the second footer, which shows the confirmation line.
            // footer0 is the first footer, which shows the date and name line.
            mCommentFooter2 = (AutofitTextView) v.findViewById(R.id.footer1);
            mCommentFooter1 = (AutofitTextView) v.findViewById(R.id.footer0);
            mCardsAccurateInaccurate = v.findViewById(R.id.rbll);
            mOverflow = v.findViewById(R.id.overflow);
            mCardAccurate = v.findViewById(R.id.rb0ll);
            mCardInaccurate = v.findViewById(R.id.rb1ll);
        }
    }

    /**
     * Simple card object that is initially created from database Cursor (EXISTING)
     * but might be also created from scratch for item being created (NEW)
     */
    public final class CommentCursorCard {

        /**
         * False marks a card made for a new, unsaved report. processNewCursor never removes such
         * cards.
         */
        public boolean fromCursor;  // indicates card was populated from Cursor

        /**
         * The poster's display name from the cursor, or the "displayname" preference (default
         * "Me") for a new card.
         */
        CharSequence author;

        /**
         * allVotes holds every vote with a nonzero is_set. myVotes is the subset cast by the
         * stored user.
         */
        public List<VoteWithUser> allVotes;
        public List<Vote> myVotes;

        /**
         * Null means no observed-date override.
         */
        public Long dateObserved;
        CharSequence dateObservedString;
        /**
         * Shown instead of author in both footers when non-null.
         */
        public CharSequence reporterName;
        CharSequence modifierEdited;
        CharSequence modifierNotUploaded;
        CharSequence confirmation;
        /**
         * Also used as the sort key for cards that have neither a date nor a negative id.
         */
        public Long committime;                      // the commit timestamp, 0 if not uploaded yet

        /**
         * The row's _id, or a proxy id for a new card. It is also the adapter's stable item id.
         */
        public Long comment_id;
        public Long comment_version;
        public Long owner_id;
        public Long target_id;

        public CharSequence text;
        public EditText edit_text;  // for reload and reposition, don't lose current state
        /**
         * True while the card shows as an editable row. Only one editing card is expected, because
         * the options menu is hidden once any card edits.
         */
        public boolean editable;

        /**
         * Builds the display strings from the stored fields. For a cursor card with no observed
         * date and committime 0, the date shows "Unknown" and the not-uploaded modifier is set. A
         * card not from the cursor always shows "now".
         */
        public final void recomputeDerivedFields() {

            if (fromCursor) {
                if (dateObserved != null) {
                    dateObservedString = Strings.prettyDate(dateObserved);
                } else {
                    if (committime == 0L) {
                        modifierNotUploaded = MyApplication.getInstance().getString(R.string.not_uploaded);
                        dateObservedString = "Unknown";
                    } else {
                        dateObservedString = Strings.prettyDate(committime);
                    }
                }
                modifierEdited = "";
            } else {
                // placeholder for a new card:
                dateObservedString = "now";
            }

            CharSequence myConfirmationString = null;
            CharSequence othersConfirmationString = null;
            long lastAccurateTm = 0L;
            boolean hasMeConfirmed = false;
            int numOthersConfirmed = 0;
            List<String> othersNames = new ArrayList<>();
            List<Long> othersTms = new ArrayList<>();

            // Latest confirmation date: only "accurate" votes count
            if (!TextUtils.isEmpty(allVotes)) {
                for (VoteWithUser vwu : allVotes) {
                    if ((vwu.vote.vote_type == VoteType.VOTE_ACCURATE) && (vwu.vote.value != 0)) {
                        lastAccurateTm = Math.max(lastAccurateTm, vwu.vote.timestamp);
                        // am I confirming?
                        if (vwu.user_id == SP.getDef().getLong("id", -1L)) {
                            hasMeConfirmed = true;
                        } else {
                            ++numOthersConfirmed;
                            othersNames.add(vwu.displayname);
                            othersTms.add(vwu.vote.timestamp);
                        }
                    }
                }
            }

            // With no accurate votes, both strings stay null, so confirmation is null and the
            // second footer is hidden.
            if (lastAccurateTm > 0L) {

                // at least one user has confirmed the report:
                if (hasMeConfirmed) {

                    // The span's text view is assumed to sit directly inside the tagged row, so
                    // the card is read from its parent's tag at tap time.
                    ClickableSpan withdrawPrivilegeClick = new ClickableSpan() {
                        @Override
                        public void onClick(final View v) {
                            // The row clicked is identified by the card in the row tag.
                            final CommentCursorCard card = (CommentCursorCard) ((View) v.getParent()).getTag(R.id.card_metadata);
                            // If the user has several accurate votes, the last one in myVotes is
                            // used.
                            Vote v0 = null;
                            // find my (last) accurate vote:
                            for (Vote vote : card.myVotes) {
                                if (vote.vote_type == VoteType.VOTE_ACCURATE) {
                                    v0 = vote;
                                }
                            }

                            final long target_id = card.target_id;
                            final long comment_id = card.comment_id;
                            final long comment_version = card.comment_version;
                            final LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View view = inflater.inflate(R.layout.confirm_alert_dialog_withdraw, null);
                            final Dialog dialog = new Dialog(mActivityContext, R.style.CustomAlertDialogTheme);

                            TextView text = (TextView) view.findViewById(R.id.text);
                            // The dialog shows the time of that vote, and the two buttons receive
                            // the vote, the ids and the card.
                            text.setText("You confirm this was accurate as of " + Strings.prettyDate(v0.timestamp));

                            view.findViewById(R.id.cancel).setOnClickListener(new ChangeConfirmDateClickListener(CommentsAdapter.this, dialog, v0, target_id, comment_id, comment_version, card));

                            view.findViewById(R.id.delete).setOnClickListener(new WithdrawConfirmClickListener(CommentsAdapter.this, target_id, comment_id, comment_version, dialog, card));
                            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();
                            // Placed like the options menu: 16 × sDensity from the left, level
                            // with the tapped view's on-screen top.
                            wlp.gravity = Gravity.TOP | Gravity.LEFT;
                            wlp.x = (int) (16 * MainActivity.sDensity);
                            final int[] arr = new int[2];
                            v.getLocationOnScreen(arr);
                            wlp.y = arr[1];
                            wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(wlp);
                            dialog.show();
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            super.updateDrawState(ds);
                            // The link is drawn in the blue colour resource without an underline.
                            ds.setColor(MyApplication.getInstance().getResources().getColor(R.color.md_blue_500));
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };

                    // Reads icon, date of the latest accurate vote from anyone, bullet, then a
                    // tappable italic "You". The icon replaces the "*" character.
                    Truss confirmationBuilder = new Truss()
                            .pushSpan(new ImageSpan(MyApplication.getInstance(), R.drawable.ic_confirm_accurate, ImageSpan.ALIGN_BOTTOM))
                            .append("*")
                            .popSpan()
                            .append(" ")
                            .pushSpan(Truss.italicSpan())
                            .append(Strings.prettyDate(lastAccurateTm))
                            .popSpan()
                            .append(" " + "\u2022" + " ")
                            .pushSpan(Truss.italicSpan())
                            .pushSpan(withdrawPrivilegeClick)
                            .append("You")
                            .popSpan();
                    // For example, me plus two others reads "You and 2 others".
                    if (numOthersConfirmed > 0) {
                        confirmationBuilder.append(" and ");
                        // The count is appended straight onto the Truss's builder field, between
                        // the two Truss appends.
                        confirmationBuilder.builder.append(String.valueOf(numOthersConfirmed));
                        confirmationBuilder.append(" others");
                        confirmationBuilder.popSpan();
                    }
                    myConfirmationString = confirmationBuilder.build();

                } else {

                    // only others have confirmed:
                    if (numOthersConfirmed == 1) {
                        Truss confirmationBuilder = new Truss()
                                .pushSpan(new ImageSpan(MyApplication.getInstance(), R.drawable.ic_confirm_accurate, ImageSpan.ALIGN_BOTTOM))
                                .append("*")
                                .popSpan()
                                .append(" ")
                                .pushSpan(Truss.italicSpan())
                                .append(Strings.prettyDate(lastAccurateTm))
                                .popSpan()
                                .append(" " + "\u2022" + " ")
                                .pushSpan(Truss.italicSpan())
                                .append(othersNames.get(0))
                                .popSpan();
                        othersConfirmationString = confirmationBuilder.build();
                    } else {
                        // With several others, one line is built per confirmer using their own
                        // vote time. Lines are joined with "\n" and none follows the last, so two
                        // confirmers give two lines.
                        final int totalNamesCount = othersNames.size();
                        othersConfirmationString = "";
                        Truss confirmationBuilder = new Truss();
                        for (int i = 0; i < totalNamesCount; i++) {
                            confirmationBuilder
                                    .pushSpan(new ImageSpan(MyApplication.getInstance(), R.drawable.ic_confirm_accurate, ImageSpan.ALIGN_BOTTOM))
                                    .append("*")
                                    .popSpan()
                                    .append(" ")
                                    .pushSpan(Truss.italicSpan())
                                    .append(Strings.prettyDate(othersTms.get(i)))
                                    .popSpan()
                                    .append(" " + "\u2022" + " ")
                                    .pushSpan(Truss.italicSpan())
                                    .append(othersNames.get(i))
                                    .popSpan()
                            ;
                            if (i != totalNamesCount - 1) {
                                confirmationBuilder.append("\n");
                            }
                        }
                        othersConfirmationString = confirmationBuilder.build();
                    }
                }
            }

            // Finally:
            if (myConfirmationString != null) {
                // The user's own confirmation line takes precedence over the list of other
                // confirmers.
                confirmation = myConfirmationString;
            } else {
                confirmation = othersConfirmationString;
            }

        }   // END field report derived fields
    }

    /**
     * Holds the adapter but ignores every click.
     */
    static final class NoOpClickListener implements View.OnClickListener {
        final CommentsAdapter adapter;
        NoOpClickListener( CommentsAdapter commentsAdapter ) {
            adapter = commentsAdapter;
        }

        @Override
        public final void onClick(View v) {
            // Clicks are ignored.
        }
    }

    /**
     * Returning false leaves long presses unconsumed, so they pass to other handlers.
     */
    static final class NoOpLongClickListener implements View.OnLongClickListener {
        final CommentsAdapter adapter;
        NoOpLongClickListener( CommentsAdapter commentsAdapter ) {
            adapter = commentsAdapter;
        }

        @Override
        public final boolean onLongClick(final View v) {
            // Long clicks are not consumed.
            return false;
        }
    }

    /**
     * Carries the dialog and the card so editComment can mark the card editable and dismiss the
     * dialog. The ids are stored but not passed on.
     */
    static final class EditOptionClickListener implements View.OnClickListener {
        final CommentsAdapter adapter;
        final long target_id;
        final long comment_id;
        final Dialog dialog;
        final CommentCursorCard card;

        EditOptionClickListener(CommentsAdapter commentsAdapter, long target_id, long comment_id, Dialog dialog, CommentCursorCard card) {
            adapter = commentsAdapter;
            this.target_id = target_id;
            this.comment_id = comment_id;
            this.dialog = dialog;
            this.card = card;
        }

        @Override
        public final void onClick(View v) {
            CommentsAdapter.editComment(adapter, dialog, card);
        }
    }

    /**
     * Forwards both ids and the dialog to deleteComment.
     */
    static final class DeleteOptionClickListener implements View.OnClickListener {
        final CommentsAdapter adapter;
        final long target_id;
        final long comment_id;
        final Dialog dialog;

        DeleteOptionClickListener(CommentsAdapter commentsAdapter, long target_id, long comment_id, Dialog dialog) {
            adapter = commentsAdapter;
            this.target_id = target_id;
            this.comment_id = comment_id;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            CommentsAdapter.deleteComment(adapter, target_id, comment_id, dialog);
        }
    }

    /**
     * Forwards to handleConfirm, which saves an accurate vote and dismisses the dialog.
     */
    static final class ConfirmOptionClickListener implements View.OnClickListener {
        final CommentsAdapter adapter;
        final long target_id;
        final long comment_id;
        final long comment_version;
        final Dialog dialog;
        final CommentCursorCard card;

        ConfirmOptionClickListener( CommentsAdapter commentsAdapter, long target_id, long comment_id, long comment_version, Dialog dialog, CommentCursorCard card ) {
            adapter = commentsAdapter;
            this.target_id = target_id;
            this.comment_id = comment_id;
            this.comment_version = comment_version;
            this.dialog = dialog;
            this.card = card;
        }

        @Override
        public final void onClick(View v) {
            adapter.handleConfirm(target_id, comment_id, comment_version, dialog, card);
        }
    }

    /**
     * Runs after a successful DeleteResourceTask.
     */
    static final class CommentDeletedCallback implements SuccessCallback {
        final CommentsAdapter adapter;
        CommentDeletedCallback(CommentsAdapter commentsAdapter) {
            adapter = commentsAdapter;
        }

        @Override
        public final void onSuccess() {
            // Resets the active-version key to 0 and marks it as the last version in a single
            // apply, then restarts the fragment's loader.
            SP.getDef().edit().putLong(adapter.mEditHandlingFragment.getSPActiveVersion(), 0L).putBoolean(adapter.mEditHandlingFragment.getSPActiveIsLastVersion(), true).apply();
            adapter.mEditHandlingFragment.restartLoader();
        }
    }
}
