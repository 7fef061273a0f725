/*
 * Runs the login screen: on view setup it requests a support phone line and shows it, and on a
 * button click it validates the input and posts the login request. Both requests report back
 * through one Handler by message code, so every network result is handled on the main thread. A
 * successful login parses the user into the host activity, installs the returned token as the
 * Authorization header, connects the socket and switches to the face screen. onResume and a failed
 * login clear the shared zjhm value, and an authorization broadcast addressed to this class can
 * re-run the login click.
 */
package com.zennotec.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.fragment.BasicFragment;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.AESOperator;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.home.http.GetPhoneHttp;
import com.zennotec.home.http.LoginHttp;
import com.zennotec.home.json.HomeJson;
import com.zennotec.home.model.User;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.apache.http.entity.ByteArrayEntity;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends BasicFragment {

	private static final String TAG = LoginFragment.class.getSimpleName();
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;
	private static final int LOGIN_FINISH = 3;
	
	/**
	 * These codes are kept apart from the login codes 1 to 3 because both requests send their
	 * results to the same handler.
	 */
	private static final int GET_PHONE_SUCCESS = 0x1001;
	private static final int GET_PHONE_FINISH = 0x1002;
	
	
	protected @ViewById EditText idCard;
	protected @ViewById TextView phone;	
	protected @ViewById EditText pwdEt;	
	protected @ViewById Button loginBtn;
	
	/**
	 * Holds the view id of a step waiting on authorization; -1 means nothing is pending.
	 */
	private int nextStep = -1;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//界面已销毁（离开了登录页），不再处理
			if (loginBtn == null) {
				return;
			}
			switch (msg.what) {
			case LOGIN_SUCCESS:
				loginBtn.setClickable(true);
				JSONObject idLoginJson = (JSONObject) msg.obj;
				if (idLoginJson == null || !idLoginJson.containsKey("code")) {
					MyToast.showToast(getActivity(), getString(R.string.login_error_check_net));
					return;
				}
				// 身份验证失败
				if (idLoginJson.getIntValue("code") == 401) {
					MyToast.showToast(getActivity(), idLoginJson.getString("msg"));
					return;
				}
				if (idLoginJson.getIntValue("code") == 200) {
					((HomeActivity) getActivity()).user = JSONObject.parseObject(
							idLoginJson.getJSONObject("data").toString(), User.class);
					YhyApplication.getSingleton().zjhm = ((HomeActivity) getActivity()).user.getZjhm();	

					// The token goes both into the default header and into the helper's stored
					// authorization, so later requests carry it.
					AsyncHttpHelper.addHeader("Authorization", idLoginJson.getJSONObject("data").getString("token"));
					AsyncHttpHelper.setAuthorization(idLoginJson.getJSONObject("data").getString("token"));
					//连接socket
					String url = ZennotecPropertiesUtils.getProperty("app.android.socket");
					// The socket address holds the literal placeholder "idcard", and every
					// occurrence of it is replaced with the logged-in user's zjhm.
					url = url.replace("idcard", ((HomeActivity) getActivity()).user.getZjhm());					
					((HomeActivity) getActivity()).mSocketIo.connectImmediately(url);
					((HomeActivity) getActivity()).selectFragment(HomeActivity.FACE_FRAGMENT);	
				} else {
					LogUtils.getInstance().write(TAG, idLoginJson.toString());
					MyToast.showToast(getActivity(), idLoginJson.getString("msg"));
				}
				break;
			case LOGIN_FAIL:
				loginBtn.setClickable(true);
				MyToast.showToast(getActivity(), getString(R.string.login_error_check_net));
				YhyApplication.getSingleton().zjhm = null;
				break;
			case LOGIN_FINISH:
				loginBtn.setClickable(true);
				break;
				
			case GET_PHONE_SUCCESS:
				JSONObject phoneJson = (JSONObject) msg.obj;
				// Any reply without code 200 leaves the phone text unchanged.
				if(phoneJson == null || !phoneJson.containsKey("code") || phoneJson.getIntValue("code") != 200){
					break;
				}
				JSONObject dataJ = phoneJson.getJSONObject("data");
				String name = dataJ.getString("name");
				String number = dataJ.getString("number");
				// If either part is missing, the line is cleared rather than showing half a
				// contact.
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(number)){
					phone.setText("");
					break;
				}
				phone.setText(new StringBuffer(name).append(" ").append(number).toString());
				break;
			}
		};
	};
	
	@AfterViews
	protected void afterViews() {		
		//客服电话
		GetPhoneHttp getPhoneHttp = new GetPhoneHttp(handler, GET_PHONE_SUCCESS, GET_PHONE_FINISH);
		String path = "/ots/api/v1/configuration/court";
		// The "court" segment is swapped for the phone_court property, so a value "x" gives
		// "/ots/api/v1/configuration/x".
		path = path.replace("court", ZennotecPropertiesUtils.getProperty("phone_court"));		
		AsyncHttpHelper.getNoParams(path, getPhoneHttp);
	}

	@Override
	public void onResume() {
		super.onResume();
		// zjhm is cleared each time this screen returns to the foreground, so no earlier user's
		// value carries into the next login.
		YhyApplication.getSingleton().zjhm = null;
	}

	@Click(R.id.loginBtn)
	public void clickLoginBtn() {
		final String idTxt = idCard.getText().toString();
		final String pwd = Utils.md5(pwdEt.getText().toString());

		// The checks run in order (configuration loaded, id, password, network), and only the
		// first one that fails is shown.
		if (!YhyApplication.getSingleton().isXyInit) {
			MyToast.showToast(getActivity(), getString(R.string.get_configurationJson_err));
		} else if (TextUtils.isEmpty(idTxt)) {
			MyToast.showToast(getActivity(), getString(R.string.id_connot_null));
		} else if (TextUtils.isEmpty(pwd)) {
			MyToast.showToast(getActivity(), getString(R.string.pwd_connot_null));
		} else if (!Utils.isNetworkAvailable(getActivity())) {
			MyToast.showToast(getActivity(), getString(R.string.connect_net));
		} else {
			// The button stays disabled until the handler gets LOGIN_SUCCESS, LOGIN_FAIL or
			// LOGIN_FINISH, which blocks duplicate submissions.
			loginBtn.setClickable(false);
			try {
				LoginHttp loginHttp = new LoginHttp(handler, LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_FINISH);
				ByteArrayEntity requestData = HomeJson.loginJson(idTxt, pwd);
				AsyncHttpHelper.post(YhyApplication.getBasicApplication(), "/login/api/v1/litigantLogin",
						requestData, loginHttp);
				LogUtils.getInstance().write(TAG, "------------------分割线---------------------");
				// Only the AES-encrypted id is written to the log, not the plain text.
				LogUtils.getInstance().write(TAG, AESOperator.getInstance().encrypt(idTxt));
			} catch (Exception e) {
				LogUtils.getInstance().recordErr(e);
				// If building or sending the request throws, this message still re-enables the
				// button.
				handler.sendEmptyMessage(LOGIN_FINISH);
			}
		}
	}

	@Receiver(actions = "com.zennotec.authorization")
	protected void authorizationBroadcast(Context context, Intent intent) {
		// TAG is the simple class name, so only broadcasts naming this fragment are handled.
		if (intent.getStringExtra("className").equals(TAG)) {
			String msg;
			if (YhyApplication.getSingleton().authorizationState == Constants.AUTHORIZATION_NONE) {
				((HomeActivity) getActivity()).loadingDismiss();
				if (intent.hasExtra("msg")) {
					msg = intent.getStringExtra("msg");
				} else {
					msg = getString(R.string.token_get_err);
				}
				MyToast.showToast(getActivity(), msg);
			} else if (nextStep == R.id.loginBtn) {
				// The pending step is reset before the retry, so a later broadcast does not repeat
				// it.
				nextStep = -1;
				clickLoginBtn();
			}
		}
	}
}
