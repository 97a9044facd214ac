/*
 * Supplies the fixed list of report categories, each pairing a Report.REPORT_TYPE with a text
 * label; a new array is built on every call, so callers may modify it freely.
 */
package com.rennofen.incitee.client.reportcategories.service;

import com.rennofen.incitee.client.reportcategories.model.ReportCategory;
import com.rennofen.tastyclient.test.model.Report;

public class ReportCategoryHolder {
	
	public static ReportCategory[] getReportCategories() {
		ReportCategory[] output = {
				new ReportCategory(Report.REPORT_TYPE.IMPROPER_CONTENT, "Inapropiado"),
				new ReportCategory(Report.REPORT_TYPE.UNUPDATED_OR_UNEXISTING_INFO, "Falso"),
				new ReportCategory(Report.REPORT_TYPE.LOCATION_DOESNT_EXISTS, "No Existe")
		};
		return output;
	}

}
