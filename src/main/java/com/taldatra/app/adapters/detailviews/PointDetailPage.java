/*
 * Bottom-sheet page that shows and edits one map point: its name, rich description, coordinates,
 * elevation, attribute tokens and presets. setUI fills the views from a loaded FullPointDetail and
 * stores the parsed coordinates as a tag on the coordinate field. setMyEditMode switches between
 * read-only and editing widgets, inflating the token editor on first use and offering a contextual
 * action mode for picking a location on the map. getSaveTargetTask builds an edited deep copy of
 * the loaded point, validates it, and returns a SavePointTask, or null after posting an alert.
 * These steps share mAttributes, the coordinate tag, and shared-preference keys for edit state and
 * map action mode.
 */
package com.taldatra.app.adapters.detailviews;

import android.app.Fragment;
import android.os.Build;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.autocomplete.AttributeRecyclerViewAdapter;
import com.taldatra.app.adapters.autocomplete.TypeAttributeCompletionViewAdapter;
import com.taldatra.app.asynctasks.SavePointTask;
import com.taldatra.app.asynctasks.SavePointTaskInput;
import com.taldatra.app.asynctasks.SaveTargetTask;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.autocomplete.AttributeTokenView;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.loaders.BaseFullDetail;
import com.taldatra.app.loaders.FullPointDetail;
import com.taldatra.app.mileagecalc.LatLngE6;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Coordinates;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventRefreshVersionsPopup;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.Exceptions.CoordinateFormatException;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.Validator;
import com.taldatra.app.widgets.infosnippet.InfoSnippetCapacity;
import com.taldatra.app.widgets.infosnippet.InfoSnippetNextObjectRoad;
import com.taldatra.app.widgets.infosnippet.InfoSnippetNextObjectShelter;
import com.taldatra.app.widgets.infosnippet.InfoSnippetNextObjectWater;
import com.taldatra.app.widgets.infosnippet.InfoSnippetParkingArea;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Point;
import com.taldatra.hamp.type.Tag;
import com.onegravity.rteditor.api.format.RTFormat;
import com.tokenautocomplete.TokenCompleteTextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public final class PointDetailPage extends MyBottomSheetPageBase {

	private ImageView mIconPickOnMap;
	/**
	 * Holds the coordinate text being edited. Its R.id.TAG_MAP_COORDINATES tag keeps the LatLngE6
	 * last loaded, so saving can tell whether the text was changed by hand.
	 */
	private EditText mEditCoordinates;
	private TextView mTvCoordinates;
	/**
	 * Stub for the attribute token editor. It is inflated on the first switch into editing mode.
	 */
	private ViewStub mVs;
	/**
	 * Stays null until the stub is inflated, so every use outside editing mode is null-checked.
	 */
	private AttributeTokenView mCompletionView;
	
	public PointDetailPage(LayoutInflater inflater, BottomSheetViewPagerWithLoading viewPager, int pageHash) {
		super(inflater, viewPager, pageHash);
	}
	
	@Override
	public int layoutRes() {
		return R.layout.page_base_point;
	}

	@Override
	public int getNameMaxLength() {
		// Fixed maximum length for a point name, returned to the base page.
		return 27;
	}

	/**
	 * Builds a user error tagged with the field name. The catch block in getSaveTargetTask matches
	 * on these exact strings to pick an alert message, so they must stay in step.
	 */
	private static HAMPUserException userError(HAMPErrorCode errorCode, String parameter) {
		HAMPUserException e = new HAMPUserException(errorCode);
		e.parameter = parameter;
		return e;
	}

	@Override
	public SaveTargetTask getSaveTargetTask() {
		try {
			
			// Works on a deep copy, so the loaded point stays unchanged for the no-change
			// comparison further down. A new Point is used when nothing is loaded yet.
			Point pointToSave = mBaseFullDetail != null && ((FullPointDetail)mBaseFullDetail).mPoint != null ? ((FullPointDetail)mBaseFullDetail).mPoint.deepCopy() : new Point();
			pointToSave.name = mTitle.getText().toString().trim();
			pointToSave.description = mRTEditText.getText(RTFormat.HTML);
			
			// Validate the structure, the format of all data and whether anything actually changed
			boolean spacesNeedRemoved = false;
			
			// Coordinates are parsed again when the text was edited or the point is new
			if (mEditCoordinates != null) {
				
				String stringCoords = mEditCoordinates.getText().toString();
				LatLngE6 tagCoords = (LatLngE6)mEditCoordinates.getTag(R.id.TAG_MAP_COORDINATES);
				
				// The text is parsed again when no tag was stored or the text no longer matches
				// the stored tag. For example, text typed by hand or set by the map picker differs
				// from the tag.
				if (tagCoords == null) spacesNeedRemoved = true;
				else if (!Coordinates.convertLatLngToString(tagCoords).equals(stringCoords)) spacesNeedRemoved = true;
				
				// A point with id 0 has not been saved yet, so its coordinates always come from
				// the text.
				if(pointToSave.id == 0) spacesNeedRemoved = true;
				
				if (spacesNeedRemoved) {
					LatLng ll = Coordinates.convertStringToLatLng(stringCoords);
					// Converts degrees to micro-degrees. The int cast truncates toward zero, so
					// -12.3456789 becomes -12345678.
					int lat = (int)(ll.latitude * 1E06);
					int lng = (int)(ll.longitude * 1E06);
					pointToSave.setLate6(lat);
					pointToSave.setLone6(lng);
				}
			}
			
			// getInstance is called only for its effect before the static helpers run; its result
			// is discarded.
			Attributes.getInstance();
			// Attribute tags on the copy are handled here before the tags from the current tokens
			// are added below, so the saved tags follow what the token editor shows.
			Attributes.removeAttributesFromTags(pointToSave.tags);
			
			if (mCompletionView != null) {
				List<Pair<Attribute, Boolean>> tkns = mCompletionView.getCurrentTokens();
				
				new StringBuilder("TOKENS: ").append(tkns);
				
				// A point must carry at least one attribute token while the editor exists. With
				// none, the save stops with the "Point.tags" alert.
				if (tkns.isEmpty()) {
					throw userError(HAMPErrorCode.DATA_REQUIRED, "Point.tags");
				}
				
				// Each token becomes a live tag (deleted = 0) with key mK. The Boolean in the pair
				// picks the positive or negative value.
				for (Pair<Attribute, Boolean> attr : tkns) {
					Tag tag = new Tag().setDeleted(0L);
					tag.k = attr.first.mK;
					if (attr.second) tag.v = attr.first.mVPositive;
					else tag.v = attr.first.mVNegative;
					if (pointToSave.tags == null) pointToSave.tags = new HashSet<Tag>();
					pointToSave.tags.add(tag);
				}
			}
			
			// Makes sure the tag set is non-null before the preset view writes its rows into it.
			if (!pointToSave.isSetTags()) pointToSave.tags = new HashSet<Tag>();
			if (mPresetView != null) mPresetView.saveContents(pointToSave.tags);
			
			// Coordinates and name are required. The bounds below are inclusive micro-degree
			// limits: ±90,000,000 is ±90° of latitude and ±180,000,000 is ±180° of longitude.
			if (!pointToSave.isSetLate6()) throw userError(HAMPErrorCode.DATA_REQUIRED, "Point.late6");
			if (!pointToSave.isSetLone6()) throw userError(HAMPErrorCode.DATA_REQUIRED, "Point.lone6");
			if (TextUtils.isEmpty(pointToSave.name)) throw userError(HAMPErrorCode.DATA_REQUIRED, "Point.name");
			if (pointToSave.late6 < -90000000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.late6");
			if (pointToSave.late6 > 90000000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.late6");
			if (pointToSave.lone6 < -180000000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.lone6");
			if (pointToSave.lone6 > 180000000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.lone6");
			// eleme2 must lie between -50000 and 900000 inclusive, or the save fails with a format
			// error.
			if (pointToSave.eleme2 < -50000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.elem");
			if (pointToSave.eleme2 > 900000) throw userError(HAMPErrorCode.BAD_DATA_FORMAT, "Point.elem");
			Validator.validatePointTitle(pointToSave.name);
			Validator.validateStringText(pointToSave.description, "Point.description");
			Validator.validateResources(pointToSave.resources);
			Validator.validateTags(pointToSave.tags);
			// Compares every saved field with the loaded point. Resources and tags are compared in
			// any order, and the deleted state is reduced to "set and greater than 0". An
			// identical result throws PUT_WITH_NO_CHANGE, which the catch block treats as leaving
			// edit mode rather than as an error.
			if (mBaseFullDetail != null && ((FullPointDetail)mBaseFullDetail).mPoint != null) {
				Point olderPoint = ((FullPointDetail)mBaseFullDetail).mPoint;
				boolean samePoint = TextUtils.equals(olderPoint.name, pointToSave.name)
						&& TextUtils.equals(olderPoint.description, pointToSave.description)
						&& olderPoint.late6 == pointToSave.late6
						&& olderPoint.lone6 == pointToSave.lone6
						&& olderPoint.eleme2 == pointToSave.eleme2
						&& olderPoint.id == pointToSave.id
						&& olderPoint.owner_id == pointToSave.owner_id
						&& Validator.resourceListsMatchInAnyOrder(olderPoint.resources, pointToSave.resources)
						&& Validator.tagListsMatchInAnyOrder(olderPoint.tags, pointToSave.tags)
						&& olderPoint.selector_ids.equals(pointToSave.selector_ids)
						&& (olderPoint.isSetDeleted() && olderPoint.deleted > 0L) == (pointToSave.isSetDeleted() && pointToSave.deleted > 0L);
				if (samePoint) throw new HAMPUserException(HAMPErrorCode.PUT_WITH_NO_CHANGE);
			}
			
			Attributes.getInstance();
			// Recomputes the displayed attributes from the tags about to be saved, so the
			// read-only list matches the save before the task runs.
			mAttributes = Attributes.getAlphaSortedAttributeSetForTags(pointToSave.tags);
			refreshRecyclerViewWithNewAttributes();
			
			// The coordinate re-parse flag travels with the point into the task input.
			SavePointTaskInput saveViewTaskInput = new SavePointTaskInput(this, pointToSave, spacesNeedRemoved);
			SavePointTask saveDetailTask = new SavePointTask(saveViewTaskInput);
			
			return saveDetailTask;
			
		} catch (final HAMPUserException e) {
			
			// No change to save: closes the keyboard, stores NOT_EDITING under DETAIL_EDIT_STATE,
			// clears any overridden version, and returns null, so no task runs.
			if (e.errorCode == HAMPErrorCode.PUT_WITH_NO_CHANGE) {
				
				Keyboard.close(getActivity());
				SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING).apply();
				setOverriddenVersion(Optional.<Long>absent());
				
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Point.tags")) {
				
				// Each remaining branch maps an error code and field name to a short alert posted
				// on the event bus. Unmatched combinations fall through to the exception's own
				// text.
				EventBus.getDefault().post(new EventCrouton("Please enter what's here ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && (e.parameter.equals("Point.late6") || e.parameter.equals("Point.lone6"))) {
				
				EventBus.getDefault().post(new EventCrouton("Please enter coordinates ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Point.name")) {
				
				EventBus.getDefault().post(new EventCrouton("Please enter a point name ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.DATA_REQUIRED && e.parameter.equals("Point.description")) {
				
				EventBus.getDefault().post(new EventCrouton("Please enter a point description ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Point.name")) {
				
				EventBus.getDefault().post(new EventCrouton("Point name is too short ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Point.name")) {
				
				EventBus.getDefault().post(new EventCrouton("Point name is too long ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Point.name")) {
				
				EventBus.getDefault().post(new EventCrouton("Point name is malformed ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_SHORT && e.parameter.equals("Point.description")) {
				
				EventBus.getDefault().post(new EventCrouton("Description is too short ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.LEN_TOO_LONG && e.parameter.equals("Point.description")) {
				
				EventBus.getDefault().post(new EventCrouton("Description is too long ...", Style.ALERT));
				
			} else if (e.errorCode == HAMPErrorCode.BAD_DATA_FORMAT && e.parameter.equals("Point.description")) {
				
				EventBus.getDefault().post(new EventCrouton("Description is malformed ...", Style.ALERT));
				
			} else {
				
				EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
				
			}
			
		} catch (CoordinateFormatException e) {
			
			// Raised when the coordinate text cannot be parsed. Its message is shown with the
			// longer 5000 duration argument.
			EventBus.getDefault().post(new EventCrouton(e.getMessage(), Style.ALERT, 5000));
			
		} catch (IllegalArgumentException e) {
			
			EventBus.getDefault().post(new EventCrouton(e.getMessage(), Style.ALERT, 5000));
			
		}
		
		// Every failure path ends here. Null tells the caller there is nothing to save.
		return null;
		
	}

	@Override
	public DetailTypeEnum getPageType() {
		return DetailTypeEnum.POINT;
	}

	@Override
	public int getTitleHintId() {
		return R.string.detail_poi_title_hint;
	}

	@Override
	public int getDescriptionHintId() {
		return R.string.detail_poi_description_hint;
	}
	
	@Override
	protected void initializeUI() {
		
		super.initializeUI();
		
		// Finds the point-specific views in the inflated base layout. These lookups must follow
		// super.initializeUI, which sets mInflatedView.
		mEditCoordinates = (EditText)mInflatedView.findViewById(R.id.editTextCoordinates);
		mTvCoordinates = (TextView)mInflatedView.findViewById(R.id.textViewCoordinates);
		mIconPickOnMap  = (ImageView)mInflatedView.findViewById(R.id.iconPickOnMap);
		mVs = (ViewStub)mInflatedView.findViewById(R.id.viewStub);
		
		if (mPresetView != null) {
			// The preset view is switched to point presets and its row layout before any rows are
			// loaded in setUI.
			mPresetView.loadPoiPresets();
			mPresetView.setRowLayoutResource(R.layout.segment_preset_row);
		}
		
		if (mInfoSnippetManager != null) {
			// Registers the five info snippets this page type shows.
			mInfoSnippetManager.addInfoSnippet(new InfoSnippetCapacity());
			mInfoSnippetManager.addInfoSnippet(new InfoSnippetParkingArea());
			mInfoSnippetManager.addInfoSnippet(new InfoSnippetNextObjectRoad());
			mInfoSnippetManager.addInfoSnippet(new InfoSnippetNextObjectShelter());
			mInfoSnippetManager.addInfoSnippet(new InfoSnippetNextObjectWater());
		}
		
		// Pages start read-only. This also hides the coordinate editor and the map-pick icon.
		setMyEditMode(EditState.NOT_EDITING);
		
	}
	
	@Override
	public void setMyEditMode(EditState editState) {
		
		super.setMyEditMode(editState);
		
		// The editing branch shows the token editor, the coordinate field and the map-pick icon.
		// The other branch restores the read-only views.
		if (editState == EditState.EDITING_OBJECT) {
			
			// A ViewStub has a parent only until it is inflated, so this block runs once per page.
			// It wires the completion adapter to the full attribute list and preloads the current
			// attributes as tokens.
			if (mVs != null && mVs.getParent() != null) {
				mVs.inflate();
				mCompletionView = (AttributeTokenView)mInflatedView.findViewById(R.id.autocomplete_attribute_tokens);
				Attributes.getInstance();
				List<Pair<Attribute, Boolean>> alist = Attributes.getAttributeList();
				mCompletionAdapter = new TypeAttributeCompletionViewAdapter(getActivity(), alist, mCompletionView);
				mCompletionView.setAdapter(mCompletionAdapter);
			
				for (Pair<Attribute, Boolean> attr : mAttributes) {
					mCompletionView.addObject(attr);
				}
			
				if (mAttributes.size() == 0) mCompletionView.setHint("What's here?");
			}
			
			// Token behaviour is set again on every entry into editing mode: no duplicates, no
			// collapsing, select-on-click and an empty prefix.
			mCompletionView.performBestGuess(false);
			mCompletionView.setTokenListener(mCompletionView);
			mCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
			mCompletionView.setOnClickListener(mCompletionView);
			mCompletionView.allowDuplicates(false);
			mCompletionView.allowCollapse(false);
			mCompletionView.setPrefix("");
			
			mAttributeRecyclerView.setVisibility(View.GONE);
			mCompletionView.setVisibility(View.VISIBLE);
			mEditCoordinates.setVisibility(View.VISIBLE);
			mTvCoordinates.setVisibility(View.GONE);
			mIconPickOnMap.setVisibility(View.VISIBLE);
			
			// Replaces any earlier listener each time editing starts. A click closes the keyboard,
			// clears focus in the map fragment (found by tag "0"), and starts a contextual action
			// mode for choosing a new location.
			mIconPickOnMap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Keyboard.close(v);
					
					Fragment frag = getActivity().getFragmentManager().findFragmentByTag("0");
					((GoogleMapFragment)frag).getActivity().getWindow().getCurrentFocus().clearFocus();
					
					v.startActionMode(new ActionMode.Callback() {
						
						// Called when the action mode is created; startActionMode was called
						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu) {
							// Sets the mode title and menu, then stores flags in preferences to
							// show a center marker and mark the action mode active. These flags
							// are undone in exit.
							mode.setTitle("Select New Location");
							MenuInflater inflater = mode.getMenuInflater();
							inflater.inflate(R.menu.mappinch, menu);
							SP.getDef().edit().putBoolean("MAP_SHOW_CENTER_MARKER", true).apply();
							SP.getDef().edit().putInt("ACTIVE_CAB_MODE", 1).apply();
							// When the loaded point has non-zero latitude and longitude, the map
							// is first moved to it. DETAIL_ID and DETAIL_VERSION come from
							// preferences, and a stored version of 0 is sent as absent.
							if (mBaseFullDetail != null && mBaseFullDetail.getTarget().mWrappedThriftObject != null && ((Point)mBaseFullDetail.getTarget().mWrappedThriftObject).late6 != 0 && ((Point)mBaseFullDetail.getTarget().mWrappedThriftObject).lone6 != 0) {
								EventShowOnMap e = new EventShowOnMap(
										EventShowOnMap.Type.CAB, 
										((Point)mBaseFullDetail.getTarget().mWrappedThriftObject).late6, 
										((Point)mBaseFullDetail.getTarget().mWrappedThriftObject).lone6, 
										SP.getDef().getLong("DETAIL_ID", 0), 
										SP.getDef().getLong("DETAIL_VERSION", 0) != 0 ? Optional.of(SP.getDef().getLong("DETAIL_VERSION", 0)) : Optional.<Long>absent(),
										DetailTypeEnum.POINT);
								EventBus.getDefault().post(e);
								Fragment frag = getActivity().getFragmentManager().findFragmentByTag("0");
								((GoogleMapFragment)frag).mApi.setActionMode(true);
								// Both branches turn on the map's action mode and return true so
								// the mode is started.
								return true;
							}
							Fragment frag = getActivity().getFragmentManager().findFragmentByTag("0");
							((GoogleMapFragment)frag).mApi.setActionMode(true);
							return true;
						}

						// Called each time the action mode is shown. Always called after onCreateActionMode, but
						// may be called multiple times if the mode is invalidated.
						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
							// Returns false on every SDK level, meaning the menu is never changed
							// after creation.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
								return false;
							} else {
								return false;
							}
						}

						// Called when the user selects a contextual menu item
						@Override
						public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
							
							// On Done, the map's center-marker position is written into the
							// coordinate text only. The stored tag is left alone, so the next save
							// sees a mismatch and parses the text again.
							if (item.getItemId() == R.id.menu_done) {
								Fragment frag = getActivity().getFragmentManager().findFragmentByTag("0");
								MyAPI api = ((GoogleMapFragment)frag).mApi;
								LatLng ll = api.getCenterMarkerLatLng();
								if (ll != null && mEditCoordinates != null) mEditCoordinates.setText(Coordinates.convertLatLngToString(ll));
								// Finishing the mode also leads to onDestroyActionMode, which
								// calls exit again. exit's writes and event therefore have to stay
								// harmless when repeated.
								exit();
								mode.finish(); // Action picked, so close the CAB
						        api.setActionMode(false);
							}
							// Returns false for every item, including Done.
							return false;
						}

						// Called when the user exits the action mode
						@Override
						public void onDestroyActionMode(ActionMode mode) {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							} else {
							}
							// Also covers leaving the mode with back or the close button, so the
							// map flags are reset on every exit path.
							exit();
						}
						
						// Turns off the map's action mode, clears both preference flags, and posts
						// a RESTORE event with all optional fields absent.
						public void exit() {
							Fragment frag = getActivity().getFragmentManager().findFragmentByTag("0");
					        ((GoogleMapFragment)frag).mApi.setActionMode(false);
					        SP.getDef().edit().putBoolean("MAP_SHOW_CENTER_MARKER", false).apply();
							SP.getDef().edit().putInt("ACTIVE_CAB_MODE", 0).apply();
							EventShowFragment e = new EventShowFragment(EventShowFragment.Type.RESTORE, 0, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent());
							EventBus.getDefault().post(e);
						}
						
					});
				}
				
			});
			
		} else {
			
			// Read-only mode: the attribute list and coordinate text are shown, and the token
			// editor loses focus before it is hidden.
			mAttributeRecyclerView.setVisibility(View.VISIBLE);
			
			if (mCompletionView != null) {
				mCompletionView.clearFocus();
				mCompletionView.setVisibility(View.GONE);
			}
			
			mEditCoordinates.setVisibility(View.GONE);
			mTvCoordinates.setVisibility(View.VISIBLE);
			mIconPickOnMap.setVisibility(View.GONE);
			
		}
		
	}
	
	@Override
	public void setUILoading() {
		super.setUILoading();
		// Both coordinate views are blanked while a new detail loads, so old coordinates never
		// show against a loading page.
		mTvCoordinates.setText("");
		mEditCoordinates.setText("");
	}
	
	@Override
	public void setUIFromTransition(ScreenTransition screenTransition) {
		super.setUIFromTransition(screenTransition);
		
		// An object id of exactly 0 marks a new point, so the page starts cleared before any known
		// data is applied.
		if (screenTransition.mObject_id.isPresent() && screenTransition.mObject_id.get().longValue() == 0) {
			setUICleared();
		}
		
		OptionalKnownDetailData optional = screenTransition.mOptionalKnownDetailData;
		if (optional != null) {
			
			// Data already known from the transition is shown right away, ahead of the full load.
			if (optional.attributeSet != null) {
				mAttributes = optional.attributeSet;
				refreshRecyclerViewWithNewAttributes();
			}
			
			// Coordinates are prefilled only when both values are non-zero. A point with latitude
			// 0 or longitude 0 therefore starts with empty coordinate fields.
			if (optional.late6 != 0 && optional.lone6 != 0) {
				String coordinates = Coordinates.convertLatLngToString(optional.late6, optional.lone6);
				mTvCoordinates.setText(coordinates);
				mEditCoordinates.setText(coordinates);
				// The tag records what the text was built from, so an untouched field is not
				// parsed again on save.
				mEditCoordinates.setTag(R.id.TAG_MAP_COORDINATES, new LatLngE6(optional.late6, optional.lone6));
				mTvCoordinates.invalidate();
				mEditCoordinates.invalidate();
			}
			
		}
		
	}
	
	/**
	 * Rebuilds the read-only attribute list from mAttributes with a new adapter that has stable
	 * ids and no item animator. Nothing happens until the recycler has been given an adapter.
	 */
	private void refreshRecyclerViewWithNewAttributes() {
		
		if (mAttributeRecyclerView != null && mAttributeRecyclerView.getAdapter() != null) {
			mAttributeAdapter = new AttributeRecyclerViewAdapter(getActivity(), mAttributes);
			mAttributeAdapter.setHasStableIds(true);
			mAttributeRecyclerView.setAdapter(mAttributeAdapter);
			mAttributeRecyclerView.setItemAnimator(null);
			mAttributeAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void setUICleared() {
		super.setUICleared();
		// A cleared page belongs to a point being created, so the location and map-pick icons are
		// shown.
		mIconLocation.setVisibility(View.VISIBLE);
		mIconPickOnMap.setVisibility(View.VISIBLE);
		// Starts from an empty sorted attribute set and removes every token from the editor, if it
		// exists.
		mAttributes = new TreeSet<Pair<Attribute, Boolean>>();
		refreshRecyclerViewWithNewAttributes();
		if (mCompletionView != null) {
			for (Pair<Attribute, Boolean> p : mCompletionView.getCurrentTokens()) mCompletionView.removeObject(p);
		}
	}
	
	@Override
	public void setUI(BottomSheetData bottomSheetData) {
		
		super.setUI(bottomSheetData);

		BaseFullDetail d = (BaseFullDetail) bottomSheetData;
		
		// A missing detail and a detail with no wrapped point are both shown as a cleared page.
		if (d == null) {
			
			setUICleared();
			
		} else if (d.getTarget().mWrappedThriftObject == null) {
			
			setUICleared();
			
		} else {
			
			BottomSheetPagerAdapterWithLoading adp = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
			
			// The pager may have moved on while the data loaded. If the id at this page's position
			// differs from the detail's id, the result is ignored.
			if (adp != null && adp.getIdAtPosition(mPosition) != d.getId()) {
				
				// No longer displaying
				
			} else {
				
				Point point = ((FullPointDetail)d).mPoint;
				
				if (mTitle != null)  mTitle.setText(point.name);
				if (mRTEditText != null) {
					// An empty description opens the rich editor blank and HTML opens it as rich
					// text. Any other text is converted to spans and set directly.
					if (TextUtils.isEmpty(point.description)) {
						mRTEditText.setRichTextEditing(true, "");
					} else if (TextUtils.isHTML(point.description)) {
						mRTEditText.setRichTextEditing(true, point.description);
					} else {
						mRTEditText.setText(SpanStringConverter.stringToSpanned(point.description));
					}
				}
				
				int latE6 = point.late6;
				int lonE6 = point.lone6;
				String coordinates = Coordinates.convertLatLngToString(latE6, lonE6);
				// Elevation is shown through Coordinates.eleme2ToFeet. Latitude and longitude go
				// to both the read-only and editable views.
				String elev = Coordinates.eleme2ToFeet(point.eleme2);
				
				mElevation.setText(elev);
				mTvCoordinates.setText(coordinates);
				mEditCoordinates.setText(coordinates);
				// Records the loaded coordinates so getSaveTargetTask can detect hand edits.
				mEditCoordinates.setTag(R.id.TAG_MAP_COORDINATES, new LatLngE6(latE6, lonE6));
				
				if (mPresetView != null) {
					// The preset view receives the track and town lists from the pager before it
					// loads its rows from the point's tags.
					mPresetView.setAllTracks(((MyBottomSheetViewPager)mViewPagerRef.get()).getAllTracks());
					mPresetView.setAllTowns(((MyBottomSheetViewPager)mViewPagerRef.get()).getAllTowns());
					mPresetView.loadRows(point.tags);
				}
				
				Attributes.getInstance();
				// The sorted attribute set is derived from the point's tags. Both the read-only
				// list and the token editor are then rebuilt from it, and the editor's tokens are
				// replaced, not merged.
				mAttributes = Attributes.getAlphaSortedAttributeSetForTags(point.tags);
				
				if (mAttributeRecyclerView != null && mAttributeRecyclerView.getAdapter() != null) {
					mAttributeAdapter = new AttributeRecyclerViewAdapter(getActivity(), mAttributes);
					mAttributeAdapter.setHasStableIds(true);
					mAttributeRecyclerView.setAdapter(mAttributeAdapter);
					mAttributeRecyclerView.setItemAnimator(null);
					mAttributeAdapter.notifyDataSetChanged();
					
				}
				if (mCompletionView != null) {
					for (Pair<Attribute, Boolean> p : mCompletionView.getCurrentTokens()) mCompletionView.removeObject(p);
					for (Pair<Attribute, Boolean> attribute : mAttributes) mCompletionView.addObject(attribute);
				}
				
				// After the views are filled, a refresh of the versions popup is requested for the
				// displayed id.
				EventBus.getDefault().post(new EventRefreshVersionsPopup(displayedId()));
				
			}
			
		}
		
	}

}
