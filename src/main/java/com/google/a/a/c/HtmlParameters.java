/*
 * Declares the server parameters of the HTML banner adapter d: the required HTML markup, plus an
 * optional passback URL and a pixel width and height that override the ad size.
 */
package com.google.a.a.c;

import com.google.ads.mediation.MediationServerParameters;

public class HtmlParameters extends MediationServerParameters {
	@Parameter(name = "adxtym_html", required = true)
	public String html;

	@Parameter(name = "adxtym_passback_url", required = false)
	public String passbackUrl;

	@Parameter(name = "adxtym_width", required = false)
	public Integer width;
	
	@Parameter(name = "adxtym_height", required = false)
	public Integer height;
}
