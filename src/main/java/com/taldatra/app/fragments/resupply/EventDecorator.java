/*
 * Marks one calendar date with a colored dot. For each day the calendar view calls shouldDecorate,
 * and for the day equal to the stored date it calls decorate, which adds a DotSpan scaled by
 * screen density.
 */
package com.taldatra.app.fragments.resupply;

import com.taldatra.app.activity.MainActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

public final class EventDecorator implements DayViewDecorator {
	  private final int color;
	  private final CalendarDay today;

	  public EventDecorator(final int color, final CalendarDay today){
		    this.color = color;
		    this.today = today;
		  }

	  public final boolean shouldDecorate(final CalendarDay day){
		    return day.equals(today);
		  }

	  public final void decorate(final DayViewFacade view){
		    final DotSpan span = new DotSpan(MainActivity.sDensity * 4, color); // dot radius scaled by screen density
		    view.addSpan(span);
		  }
}
