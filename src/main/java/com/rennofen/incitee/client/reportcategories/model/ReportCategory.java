/*
 * Immutable pairing of a report type with its display label. Because toString returns the label,
 * widgets that print items through toString show it, while callers read the chosen type through
 * getType.
 */
package com.rennofen.incitee.client.reportcategories.model;

import com.rennofen.tastyclient.test.model.Report;

/**
 * A report type with the label the user picks it by.
 */
public class ReportCategory {

	private final Report.REPORT_TYPE type;
	private final String label;

	public ReportCategory(Report.REPORT_TYPE type, String label) {
		this.type = type;
		this.label = label;
	}

	public Report.REPORT_TYPE getType() {
		return type;
	}

	/**
	 * Prints the label, as shown in the report spinner.
	 */
	@Override
	public String toString() {
		return label;
	}
}
