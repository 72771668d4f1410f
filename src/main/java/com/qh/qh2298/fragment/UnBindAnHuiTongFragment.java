/*
 * Prompts a user who has no bound account, choosing the image and button text by a flag. The
 * button opens BindAnhuitongActivity for a result. On RESULT_OK the hosting activity's
 * onBindSuccess is called. The host must implement BindAnhuitongListener, or onAttach throws. The
 * views are looked up through the activity once it has been created.
 */
package com.qh.qh2298.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qh.qh2298.BindAnhuitongActivity;
import com.qh.qh2298.R;

/**
 * 未绑定安慧通的Fragment
 */
public class UnBindAnHuiTongFragment extends Fragment implements View.OnClickListener
{
	private int flag = 0; // 0 与其他值显示不同的图标和按钮文字
	private BindAnhuitongListener callback;

	/**
	 * Request code that onActivityResult matches to recognise the bind screen's result.
	 */
	private final static int REQUEST_BIND = 100;

	public interface BindAnhuitongListener
	{
		public void onBindSuccess(); // 绑定成功
	}

	/**
	 * 获取该Fragment的新实例
	 *
	 * @param flag
	 *            显示类型标志
	 */
	public static UnBindAnHuiTongFragment newInstance(int flag)
	{
		// The flag is kept in the arguments Bundle, which Android restores when it re-creates the
		// fragment.
		UnBindAnHuiTongFragment fragment = new UnBindAnHuiTongFragment();
		Bundle args = new Bundle();
		args.putInt("flag", flag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to flag 0.
		flag = getArguments() != null ? getArguments().getInt("flag") : 0;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// An activity that does not implement the listener is rejected here with a
			// ClassCastException naming it.
			this.callback = (BindAnhuitongListener) getActivity();
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implements ImplBindAnhuitong");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_register_anhuitong, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// These ids are searched in the whole activity hierarchy, not only in this fragment's
		// view.
		ImageView iv = (ImageView) getActivity().findViewById(R.id.iv);
		Button btnBind = (Button) getActivity().findViewById(R.id.btnBind);

		// Flag 0 picks the first icon and label; any other value picks the second.
		if (flag == 0)
		{
			iv.setBackgroundResource(R.drawable.icon_unset_pay_pwd_1);
			btnBind.setText(getString(R.string.pay_set_bind_anhuitong_1));
		} else
		{
			iv.setBackgroundResource(R.drawable.icon_unset_pay_pwd_2);
			btnBind.setText(getString(R.string.pay_set_bind_anhuitong_2));
		}
		btnBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBind:
				startActivityForResult(new Intent(getActivity(),
						BindAnhuitongActivity.class), REQUEST_BIND);
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both the request code and RESULT_OK must match; any other result is passed on to super
		// without notifying the host.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BIND)
		{
			callback.onBindSuccess();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
