package com.google.a.a.c;

import com.google.a.a.h;
import com.google.a.a.j;

public class e extends h {
	@j(a = "adxtym_html", b = true)
	public String a;

	@j(a = "adxtym_passback_url", b = false)
	public String b;

	@j(a = "adxtym_width", b = false)
	public Integer c;
	
	@j(a = "adxtym_height", b = false)
	public Integer d;
}
