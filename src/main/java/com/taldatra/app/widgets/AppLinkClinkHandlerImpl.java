/*
 * Turns a click on an in-text app link into a detail reload request on the default EventBus. The
 * link span carries an id and an integer type. The type is mapped to an offer type and then to a
 * detail type, and an EventDetailReload of kind LINK is posted that carries only that id, with
 * every other argument null or absent. Subscribers to that event do the actual navigation.
 */
package com.taldatra.app.widgets;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Events.EventDetailReload;
import com.onegravity.rteditor.spans.AppLinkSpan;
import com.onegravity.rteditor.utils.AppLinkClickHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of the AppLinkClickHandler interface
 * <p/>
 * this handler posts a detail reload event for the clicked link
 */
public final class AppLinkClinkHandlerImpl implements AppLinkClickHandler {

    @Override
    public void handleAppLinkClick(final AppLinkSpan appLinkSpan) {
        // Nothing is posted when the pair, its id or its type is null.
        if (appLinkSpan.mIdTypePair != null) {
            Long id = appLinkSpan.mIdTypePair.first;
            Integer type = appLinkSpan.mIdTypePair.second;
            if (id != null && type != null) {
                // Only POINTS, TOWNS and TRACKS lead to an event; any other result of findByValue
                // falls through and the click is ignored.
                FilterableOfferTypeEnum offerType = FilterableOfferTypeEnum.findByValue(type);
                if (offerType == FilterableOfferTypeEnum.POINTS) {
                    EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.POINT, EventDetailReload.Type.LINK,
                            null, null, Optional.absent(), Optional.absent(), null, null, null, null,
                            id, Optional.absent(), Optional.absent()));
                } else if (offerType == FilterableOfferTypeEnum.TOWNS) {
                    EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TOWN, EventDetailReload.Type.LINK,
                            null, null, Optional.absent(), Optional.absent(), null, null, null, null,
                            id, Optional.absent(), Optional.absent()));
                } else if (offerType == FilterableOfferTypeEnum.TRACKS) {
                    EventBus.getDefault().post(new EventDetailReload(DetailTypeEnum.TRACK, EventDetailReload.Type.LINK,
                            null, null, Optional.absent(), Optional.absent(), null, null, null, null,
                            id, Optional.absent(), Optional.absent()));
                }
            }
        }
    }
}
