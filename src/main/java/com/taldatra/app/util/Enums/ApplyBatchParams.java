/*
 * Enum of three batch-apply modes, each holding a fixed int code 0 to 2 that convert() returns.
 */
package com.taldatra.app.util.Enums;

public enum ApplyBatchParams implements EnumConverter<ApplyBatchParams>
{
	THIS_THREAD(0),
	THIS_THREAD_NO_NOTIFY(1),
	THIS_THREAD_NOTIFY_ONLY(2);

	/**
	 * Code set by the constructor; convert() returns it as is.
	 */
	private final int mValue;
	private static final ReverseEnumMap<ApplyBatchParams> mMap =
		new ReverseEnumMap<ApplyBatchParams>(ApplyBatchParams.class);

	private ApplyBatchParams(final int value)
	{
		mValue = value;
	}

	@Override
	public final int convert()
	{
		return mValue;
	}
}
