/*
 * Takes a new payment password twice, checks that both entries are 6 to 20 characters long and
 * identical, then sends its MD5 hex to "setForgetPayPwd" together with the stored user name and
 * login password. The host activity must implement CallbackSetPayPwd. On success it is told
 * through SetSuccess, and AccountCenterActivity is then started.
 */
package com.qh.qh2298.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.qh2298.AccountCenterActivity;
import com.qh.qh2298.R;

import org.json.JSONObject;

public class SetPayPwdFragment extends Fragment {

    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Both length bounds are inclusive: 6 and 20 characters pass, 5 and 21 do not.
     */
    private static final int mMinPwdLength = 6;
    private static final int mMaxPwdLength = 20;
    private CallbackSetPayPwd mListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_set_pay_pwd, null);
        etPwd = view.findViewById(R.id.etPayPwd);
        etPwdAgain = view.findViewById(R.id.etPayPwdAgain);
        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when every input check passes.
                if (checkInPutInfo()) {
                    doSetPayPwdAction();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a descriptive ClassCastException if the host does not
            // implement the callback, so the cast can be relied on later.
            mListener = (CallbackSetPayPwd) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements CallbackSetPayPwd");
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message; "12345"
     * fails the first check, while "123456" with "123457" passes both length checks and fails the
     * match.
     */
    private boolean checkInPutInfo() {
        if (etPwd.getText().toString().length() < mMinPwdLength || etPwd.getText().toString().length() > mMaxPwdLength) {
            CommonUtils.showShortToast(getActivity(), getString(R.string.Set_PayPwd_Input_error1));
            return false;
        }
        if (etPwdAgain.getText().toString().length() < mMinPwdLength || etPwdAgain.getText().toString().length() > mMaxPwdLength) {
            CommonUtils.showShortToast(getActivity(), getString(R.string.Set_PayPwd_Input_error2));
            return false;
        }
        if (!etPwd.getText().toString().equals(etPwdAgain.getText().toString())) {
            CommonUtils.showShortToast(getActivity(), getString(R.string.Set_PayPwd_Input_error3));
            return false;
        }
        return true;
    }

    private void doSetPayPwdAction() {
        // A new HandlerThread and callback are created on every confirmed click.
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject dataMapResult) {
                CommonUtils.showShortToast(getActivity(), getString(R.string.Set_PayPwd_Success));
                // The host is notified before the account center activity is launched.
                mListener.SetSuccess();
                Intent intent = new Intent(getActivity(), AccountCenterActivity.class);
                startActivity(intent);
            }

            @Override
            public void ProcessStatusError(int cmd, int errorNo, final String errorMsg) {

            }
        });
        JSONObject jsonObjToken = new JSONObject();
        try {
            jsonObjToken.put("userId", AppConstants.userName);
            jsonObjToken.put("userPwd", AppConstants.loginPwd);
            // Only the new password is hashed here; the user id and login password come from
            // AppConstants as they are held there.
            jsonObjToken.put("newPwd", CommonUtils.md5Hex(etPwd.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread.request(true, "setForgetPayPwd", jsonObjToken.toString());
    }

    public interface CallbackSetPayPwd {
        void SetSuccess();
    }

}
