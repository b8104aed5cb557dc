package com.google.a.a.c;

import com.google.ads.mediation.MediationServerParameters;

public class e extends MediationServerParameters {
	@Parameter(name = "adxtym_html", required = true)
	public String a;

	@Parameter(name = "adxtym_passback_url", required = false)
	public String b;

	@Parameter(name = "adxtym_width", required = false)
	public Integer c;
	
	@Parameter(name = "adxtym_height", required = false)
	public Integer d;
}
