/*
 * Collects a six-digit payment password twice on an on-screen digit pad and, when both entries
 * match, submits it to reset the payment password. The digit buttons call PasswordHandler, which
 * runs two stages: stage 0 fills inputPassword and rejects runs and repeated digits, and stage 1
 * fills passwordConfirm and compares it with the first entry. The handler shares both strings with
 * the activity, draws six star boxes for each stage and moves the highlight between the two rows
 * when the stage changes. A match calls doModifyPayPwdAction.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordActivity extends MyActivity {

	String inputPassword;
	String passwordConfirm;
	PasswordHandler showStar;
	
	// 忘记密码，根据账号设置支付密码
	private void doModifyPayPwdAction()
	{
		// Reached only from input after both entries match; the new password is sent as
		// CommonUtils.md5Hex of the six digits, together with the stored login name and password.
		// On success the callback shows a toast, finishes this screen and opens the account
		// centre.
		HandlerThread hdler = new HandlerThread(this);
			hdler.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusSuccess(JSONObject result) {
					CommonUtils.showShortToast(SetPayPasswordActivity.this, SetPayPasswordActivity.this.getString(R.string.Forget_pwd_Success));
					SetPayPasswordActivity.this.finish();

					//跳入账户中心
					Intent intent = new Intent(getBaseContext(), AccountCenterActivity.class);
					startActivity(intent);
				}
				
				@Override
				public void ProcessStatusError(int errCode, int status, String message) {
				}
			});
			
		JSONObject mt = new JSONObject();
		try {
			mt.put("userId", AppConstants.userName);
			mt.put("userPwd", AppConstants.loginPwd);

			mt.put("newPwd", CommonUtils.md5Hex(inputPassword));
			mt.put("newVer", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hdler.request(true, "setForgetPayPwd", mt.toString());
			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_password);
		
		// Creating the handler resets both password strings to empty.
		showStar = new PasswordHandler();
		
		
		initTitle(R.string.setPayPassword);
		setTitleMenu( null, null);
	}

	public void click0(View v) {
		showStar.input("0");
	}

	public void click1(View v) {
		showStar.input("1");
	}

	public void click2(View v) {
		showStar.input("2");
	}

	public void click3(View v) {
		showStar.input("3");
	}

	public void click4(View v) {
		showStar.input("4");
	}

	public void click5(View v) {
		showStar.input("5");
	}

	public void click6(View v) {
		showStar.input("6");
	}

	public void click7(View v) {
		showStar.input("7");
	}

	public void click8(View v) {
		showStar.input("8");
	}

	public void click9(View v) {
		showStar.input("9");
	}

	public void clickDelete(View v) {
		showStar.delete();
	}
	
	public class PasswordHandler {
		
		/**
		 * 0 while the first entry is typed, 1 while the confirmation is typed.
		 */
		int stage = 0;
		
		PasswordHandler() {
			inputPassword = "";
			passwordConfirm = "";
		}
		
		/**
		 * Called only when the entry holds six digits. Returns true unless the entry is a run
		 * inside "0123456789" or "9876543210" or is one digit repeated. Example: 123456 is part of
		 * the ascending run and fails; 112233 differs from its first digit at index 2 and passes;
		 * 777777 never sets result to true and fails.
		 */
		private boolean checkPassord() {
			boolean result = false;
			
			int len = inputPassword.length();

			if ("0123456789".contains(inputPassword) || "9876543210".contains(inputPassword)) {
				result = false;
			} else if (inputPassword.equals("234567")) {
				result = false;
			} else if (inputPassword.equals("345678")) {
				result = false;
			} else if (inputPassword.equals("456789")) {
				result = false;
			} else {
				for (int i=1; i<len; ++i) {
					if (inputPassword.charAt(i) != inputPassword.charAt(0)) {
						result = true;
						break;
					} else {
						result = false;
					}
				}
			}
			
			return result;
		}

		private void upDateUI() {

			// Clears all six boxes and then puts a star in the first len boxes, so the stars
			// always match the entry length.
			int ids[] = new int[] { R.id.tv_pass1, R.id.tv_pass2,
					R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5,
					R.id.tv_pass6 };

			for (int i=0; i<6; ++i) {
					
					int id = ids[i];
					TextView tv = (TextView) findViewById(id);
					tv.setText("");
			}
			
			int len = inputPassword.length();
			for (int i = 0; i < len; i++) {
				int id = ids[i];
				TextView tv = (TextView) findViewById(id);
				tv.setText("*");
			}
		}
		
		private void upDateUI2() {
			
			int ids[] = new int[] { R.id.tv_passRepeat1, R.id.tv_passRepeat2,
					R.id.tv_passRepeat3, R.id.tv_passRepeat4, R.id.tv_passRepeat5,
					R.id.tv_passRepeat6 };

			for (int i=0; i<6; ++i) {
					
					int id = ids[i];
					TextView tv = (TextView) findViewById(id);
					tv.setText("");
			}
			
			int len = passwordConfirm.length();
			for (int i = 0; i < len; i++) {
				int id = ids[i];
				TextView tv = (TextView) findViewById(id);
				tv.setText("*");
			}
		}
		
		
		/**
		 * In stage 1, deleting the last confirmation digit goes back to stage 0 and moves the
		 * highlight to the first row; the first entry is kept and can be deleted from there.
		 */
		public void delete() {
			if (stage == 0) {
				
				if (inputPassword.length() > 0) {
					StringBuilder strBld = new StringBuilder(inputPassword);
					inputPassword = strBld.deleteCharAt(inputPassword.length() - 1)
							.toString();
					upDateUI();
				}
			} else {
				
				if (passwordConfirm.length() > 0) {
					StringBuilder strBld = new StringBuilder(passwordConfirm);
					passwordConfirm = strBld.deleteCharAt(passwordConfirm.length() - 1)
							.toString();
					upDateUI2();
				}
				
				if (passwordConfirm.length() == 0 && inputPassword.length() > 0) {
					stage = 0;
					findViewById(R.id.linearLayout02).setBackgroundColor(getResources().getColor(R.color.borderLineHighLight));
					findViewById(R.id.linearLayout03).setBackgroundColor(getResources().getColor(R.color.clGrayLine));
				}
			}
		}

		/**
		 * Appends one digit to the current stage's entry and ignores the digit once six are held.
		 * At six digits, stage 0 either moves on to confirmation or drops the entry with a toast.
		 * Stage 1 submits on a match; otherwise it clears both entries and restarts at stage 0.
		 */
		void input(String s) {

			if (stage == 0) {
			
				if (inputPassword.length() < 6)
					inputPassword = inputPassword + s;
				
				if (inputPassword.length() == 6) {
					
					if (checkPassord()) {
						stage += 1;
						
						CommonUtils.showShortToast(SetPayPasswordActivity.this, "请再次输入新密码");
						
						findViewById(R.id.linearLayout02).setBackgroundColor(getResources().getColor(R.color.clGrayLine));
						findViewById(R.id.linearLayout03).setBackgroundColor(getResources().getColor(R.color.borderLineHighLight));
					
					} else {
						// A rejected entry is cleared so the user starts over; stage stays 0.
						inputPassword = "";
						
						CommonUtils.showShortToast(SetPayPasswordActivity.this, "输入的密码不能为相同或者连续的数字");
					}
				}
				
				upDateUI();
			
			} else {
				
				if (passwordConfirm.length() < 6)
					passwordConfirm = passwordConfirm + s;
				
				if (passwordConfirm.length() == 6) {
					
					if (inputPassword.equals(passwordConfirm)) {
						
						// 开始提交密码设置
						doModifyPayPwdAction();
						
					} else {
						
						CommonUtils.showShortToast(SetPayPasswordActivity.this, "两次输入的密码不一致，请重新输入");
						
						inputPassword = "";
						passwordConfirm = "";
						
						findViewById(R.id.linearLayout02).setBackgroundColor(getResources().getColor(R.color.borderLineHighLight));
						findViewById(R.id.linearLayout03).setBackgroundColor(getResources().getColor(R.color.clGrayLine));

						upDateUI();
						upDateUI2();
						// Set back only after both strings are cleared and both rows are redrawn,
						// so the next digit starts a new first entry.
						stage = 0;
					}
				}
				
				upDateUI2();
			}
		}
	}

}
