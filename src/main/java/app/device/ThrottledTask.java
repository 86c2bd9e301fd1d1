package app.device;

import android.content.Context;

/**
 * Runs like its parent task, but once a run returns true no further run is scheduled.
 */
public class ThrottledTask extends IntervalReportTask {
	private boolean limitReached;

	public ThrottledTask(Context context, IdManager idManager, RecordFactory recordFactory) {
		super(context, idManager, recordFactory);

	}

	/**
	 * Never due again once a run returned true; otherwise due at once.
	 */
	@Override
	public long nextDueTime() {
		return limitReached ? Long.MAX_VALUE : 0;
	}

	@Override
	public boolean doWork() {
		limitReached = super.doWork();
		return limitReached;
	}

	// Decodes an obfuscated string constant.
	private static String decodeText(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
				case 0:
					sb.append((char) (chars[i] ^ 0x31650));
					break;
				case 1:
					sb.append((char) (chars[i] ^ 0x580e377d));
					break;
				case 2:
					sb.append((char) (chars[i] ^ 0xe8adb189));
					break;
				default:
					sb.append((char) ~chars[i]);
					break;
			}
		}
		return sb.toString();
	}
}
