/*
 * Fills NewFoodFragment's tvTip, recyclerView and layout fields from the source view by id, and
 * sets them back to null on unbind. Because target is nulled at the end of unbind, a second call
 * throws.
 */
package com.qh.qh2298.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qh.qh2298.R;

public class NewFoodFragment_ViewBinding<T extends NewFoodFragment> implements Unbinder 
{
	protected T target;

	@UiThread
	public NewFoodFragment_ViewBinding(T target, View source) 
	{
		this.target = target;

		// findRequiredViewAsType throws, naming the quoted field, when the id is absent or the
		// view has another type.
		target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'",
				TextView.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'",
				RecyclerView.class);
		target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'",
				FrameLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() 
	{
		T target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tvTip = null;
		target.recyclerView = null;
		target.layout = null;

		this.target = null;
	}
}
