/*
 * Looks up resource ids by name in the context's own package, with one method per resource type,
 * all going through getIdentifier. A name that is not found gives 0. getResofR creates a new
 * instance on every call, holding the given context.
 */
package com.telvinor.wnjl.lib;

import android.content.Context;

/**
 * 按名称取本应用的资源 id
 */
public class XqRes {
	private final Context context;

	private XqRes(Context context) {
		this.context = context;
	}

	public static XqRes getResofR(Context context) {
		return new XqRes(context);
	}

	public int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public int getId(String name) {
		return getIdentifier(name, "id");
	}

	public int getString(String name) {
		return getIdentifier(name, "string");
	}

	public int getDrawable(String name) {
		return getIdentifier(name, "drawable");
	}

	public int getStyle(String name) {
		return getIdentifier(name, "style");
	}

	private int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
