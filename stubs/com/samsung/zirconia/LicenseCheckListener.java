/*
 * Stand-in for Samsung's licence check listener (com.samsung.zirconia), which can't be had here.
 */
package com.samsung.zirconia;

public interface LicenseCheckListener
{
	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
