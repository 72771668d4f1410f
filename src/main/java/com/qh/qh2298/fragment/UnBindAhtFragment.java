/*
 * Shows one of two images and button labels, chosen by the flag argument (0 or any other value);
 * the button opens BindAnhuitongActivity for a result. Only a RESULT_OK reply to request code 100
 * is passed to the host through onBindSuccess, and the host activity must implement
 * ImplBindAnhuitong.
 */
package com.qh.qh2298.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qh.qh2298.BindAnhuitongActivity;
import com.qh.qh2298.R;

public class UnBindAhtFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_CODE_REGISTER_ANHUITONG = 100;
    /**
     * 0 selects the first image and label; any other value selects the second.
     */
    private int flag = 0;

    private ImplBindAnhuitong mListener;

    public UnBindAhtFragment() {
    }

    public static UnBindAhtFragment newInstance(int flag) {
        UnBindAhtFragment fragment = new UnBindAhtFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the fragment was created without arguments.
        flag = getArguments() != null ? getArguments().getInt("flag") : 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_anhuitong, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than this fragment's own view, so the
        // first view with each id in the activity's hierarchy is the one used.
        ImageView iv = getActivity().findViewById(R.id.iv);
        Button btnBind = getActivity().findViewById(R.id.btnBind);
        if (flag == 0) {
            iv.setBackgroundResource(R.drawable.icon_unset_pay_pwd_1);
            btnBind.setText(getString(R.string.pay_set_bind_anhuitong_1));
        } else {
            iv.setBackgroundResource(R.drawable.icon_unset_pay_pwd_2);
            btnBind.setText(getString(R.string.pay_set_bind_anhuitong_2));
        }
        btnBind.setOnClickListener(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGISTER_ANHUITONG) {
            mListener.onBindSuccess();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host lacks the interface, so onActivityResult can call
            // the listener without a type check.
            mListener = (ImplBindAnhuitong) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements ImplBindAnhuitong");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBind) {
            Intent intent = new Intent(getActivity(), BindAnhuitongActivity.class);
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult with code 100.
            startActivityForResult(intent, REQUEST_CODE_REGISTER_ANHUITONG);
        }
    }

    public interface ImplBindAnhuitong {
        void onBindSuccess();
    }
}
