/*
 * Turns an ACRA crash report into a plain-text email and hands it to whichever app handles a
 * mailto intent. send builds the subject from the package name and gets the body from
 * buildReportBody. That body is one "FIELD=value" line per configured report field, then a line
 * with the large memory class from MemoryUtils.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ACRAConstants;

public class CrashMailSender implements org.acra.sender.ReportSender {
	
	private final Context context;

	public CrashMailSender(final Context context) {
		this.context = context;
	}

	@Override
	public void send(org.acra.collector.CrashReportData report) {
		final String mailSubject = context.getPackageName() + " - Crash Report";
		
		final String mailBody = buildReportBody(report);
		
		final Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + context.getString(R.string.email_address)));
		// The context is not required to be an Activity, and startActivity from any other Context
		// needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, mailBody);
		// The recipient comes from two places: the mailto URI uses the string resource, and
		// EXTRA_EMAIL uses the address from ACRA's mailTo setting.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ACRA.getConfig().mailTo()});

		context.startActivity(intent);
	}

	/**
	 * Creates the mail body content from the configured report fields
	 */
	private String buildReportBody(final org.acra.collector.CrashReportData report) {
		ReportField[] fields = ACRA.getConfig().customReportContent();

		// An empty customReportContent means no fields were configured, so ACRA's default mail
		// field list is used instead.
		if (fields.length == 0) {
			fields = ACRAConstants.DEFAULT_MAIL_REPORT_FIELDS;
		}

		final StringBuilder builder = new StringBuilder();

		for (final ReportField field : fields) {
			builder.append(field.toString()).append("=");
			// A field with no collected value is appended by StringBuilder as the text "null",
			// e.g. "STACK_TRACE=null".
			builder.append(report.get(field));
			builder.append('\n');
		}

		builder.append("Memory class: " + MemoryUtils.getLargeMemoryClass(context)).append("\n");
		return builder.toString();
	}

}
