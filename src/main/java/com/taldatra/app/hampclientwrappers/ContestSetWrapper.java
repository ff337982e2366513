package com.taldatra.app.hampclientwrappers;

import com.taldatra.hamp.type.Contest;

import java.util.Set;

public final class ContestSetWrapper  {
	
    public Set<Contest> mContestSet;
    
    public ContestSetWrapper() {
    }

	public ContestSetWrapper(Set<Contest> contestSet) {
	    mContestSet = contestSet;
	}
}
