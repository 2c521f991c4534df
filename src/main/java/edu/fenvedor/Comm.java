/*
 * Bridges a game engine to a phone-vendor platform for login, age checks, payment, order recovery
 * and ads. unityInit must run first: it stores the activity and the order SharedPreferences,
 * registers the missed-order handler and starts login. Every later path reads the values in Ka.c
 * and the shared static fields. Payments save the order before the SDK call and clear it once the
 * result is known. The ad paths (banner, interstitial, reward video, float icon, native and
 * express) are static state machines run on the UI thread. They coordinate through closeOther so
 * the banner and native views replace each other.
 */
package edu.fenvedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import edu.Cb;
import edu.Ka;
import edu.Kb;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so there is one login, payment and ad state per process, bound to the
 * activity passed to unityInit.
 */
public class Comm {
	public static final String PRIVATECHECK = "vivo_private_check";
	/**
	 * Set true only by the login callback and false on logout or cancel; login() and alertLogin()
	 * both return early while it is true.
	 */
	public static boolean isLogin = false;
	/**
	 * Set from the login callback and sent as the external user id on each pay order and to
	 * queryMissOrderResult; it stays empty until a login succeeds.
	 */
	private static String openid = "";
	/**
	 * Keeps alertLogin from stacking a second dialog while one is open; each button resets it.
	 */
	private static boolean isAlertLoginShow = false;
	/**
	 * Every UI call in this class goes through this activity, so any method called before
	 * unityInit fails on a null reference, except getSp and exit, which check first.
	 */
	private static Activity mainActivity;
	
	/**
	 * Holds the one in-flight order written by vivoPay; null until unityInit opens the
	 * "vivo_pay_order" store.
	 */
	public static SharedPreferences sp;
	/**
	 * The four keys below hold the order number, SDK transaction number, price and fee code of the
	 * last payment that has no final result yet.
	 */
	private static final String SP_CP_ORDERNO = "sp_cpOrderNumber";
	private static final String SP_TRANSNO = "sp_vivoTransNo";
	private static final String SP_PRICE = "sp_price";
	private static final String SP_FEECODE = "sp_feeCode";
	
	/**
	 * Returns "" both for a missing key and before unityInit has opened the store, so callers
	 * cannot tell those cases apart.
	 */
	public static String getSp(String name) {
		if (sp == null) return "";
		return sp.getString(name, "");
	}
	/**
	 * Resolves against mainActivity, so it only works after unityInit.
	 */
	public static final int getResId(String name, String type) {
		return getResId(name, type, mainActivity);
	}
	/**
	 * Looks the name up in the package stored under "package" in Ka.c, not in the activity's own
	 * package; getIdentifier returns 0 when nothing matches.
	 */
	public static final int getResId(String name, String type, Activity pActivity) {
		Resources res = pActivity.getResources();
		String pkgName = Ka.c.get("package").toString();
		return res.getIdentifier(name, type, pkgName);
	}
	/**
	 * Overwrites the four order keys with empty strings rather than removing them, so getSp later
	 * returns "" for each; commit writes synchronously.
	 */
	public static void clearUncheckedPay() {
		if (sp != null) {
			sp.edit().putString(SP_CP_ORDERNO, "")
				.putString(SP_TRANSNO, "")
				.putString(SP_PRICE, "")
				.putString(SP_FEECODE, "")
				.commit();
		}
		
	}
	/**
	 * Umeng pre-initialisation runs only when a non-empty "umeng_key" is present; the same check
	 * guards UMConfigure.init and MobclickAgent.onKillProcess.
	 */
	public static final void appInit(Application ctx) {
		if(Ka.c.get("umeng_key").toString().length() > 0)
			UMConfigure.preInit(ctx, Ka.c.get("umeng_key").toString(), "vivo");
	}
	/**
	 * Always returns true in this code.
	 */
	public static final boolean isGoMain() {
		return true;
	}
	public static final void alertPrivate() {
		LogoActivity.alertPrivate(mainActivity, false);
	}
	/**
	 * Order matters: mainActivity and sp must be set before the handler and login() run, because
	 * both use them.
	 */
	public static final void unityInit(Activity pActivity) {
		mainActivity = pActivity;
		sp = pActivity.getSharedPreferences("vivo_pay_order", Context.MODE_PRIVATE);
		// The SDK calls this handler with recovered orders after queryMissOrderResult, which the
		// login callbacks trigger.
		VivoUnionSDK.registerMissOrderEventHandler(pActivity, new MissOrderEventHandler() {
            @Override
            public void process(List orderResultInfos) {
            	Ka.logi("====> 补单查询: ");
            	
                // A null or empty list returns without calling reportOrderComplete.
                if (orderResultInfos == null || orderResultInfos.isEmpty()) {
                    return;
                }
                // 对每个补单的订单根据业务状态进行如下发货流程，可以参考下面伪代码发货逻辑
                List<String> transNoList = new ArrayList<String>();
                // Collects each recovered order's transaction number so all of them are reported
                // in one call after the loop.
                for (int i = 0; i < orderResultInfos.size(); i++) {
                    OrderResultInfo orderResultInfo = (OrderResultInfo)orderResultInfos.get(i);
                    boolean isSucc = true;
                    if (isSucc) {
                        //判斷訂單是否成功以及是否通知發貨
                        String transNo = orderResultInfo.getTransNo();
                        //判斷已經發貨, 將transNo 加入待Report列表
                        transNoList.add(transNo);
                    } else {
                        //查询的订单，业务状态仍未完成发货
                        Ka.logi("====> 查询到未完成发货: " + orderResultInfo.toString());
                        Ka.unitySendMessage(Ka.c.get("buy_succ_object").toString(), Ka.c.get("buy_succ_fn").toString(), getSp(SP_FEECODE));
                        clearUncheckedPay();
                        Ka.alert(mainActivity, "未完成订单处理成功!");
                    }
                }
                // Reports the collected transaction numbers with true as the second argument,
                // while the direct pay path in vivoPay passes false.
                VivoUnionSDK.reportOrderComplete(transNoList, true);
            }
        });
		// Login starts before Umeng init, so the account callback may arrive before analytics is
		// ready.
		login();
		if(Ka.c.get("umeng_key").toString().length() > 0)
			UMConfigure.init(mainActivity, Ka.c.get("umeng_key").toString(), "vivo", UMConfigure.DEVICE_TYPE_PHONE, "");
	}
	/**
	 * Maps Calendar's Sunday-first numbering to Monday=1 … Sunday=7: SUNDAY (1) becomes 0 and is
	 * replaced by 7, MONDAY (2) becomes 1, FRIDAY (6) becomes 5.
	 */
	static int getDayOfWeek(Calendar cal) {
    	int weekDay = cal.get(Calendar.DAY_OF_WEEK);
    	weekDay = weekDay - 1;
    	if (weekDay == 0) {
    		weekDay = 7;
    	}
    	return weekDay;
    }
	/**
	 * Runs the SDK login on the UI thread and registers a fresh account callback on each call; the
	 * isLogin guard skips the whole flow once a session exists.
	 */
	public static void login() {
		Ka.logi("====> VivoUnionSDK.login, isLogin:" + isLogin);
		if (isLogin) return;
		mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	VivoUnionSDK.registerAccountCallback(mainActivity, new VivoAccountCallback() {
	            	    //游戏登陆接口，只有登陆成功才可以进入游戏
	            	    @Override
	            	    public void onVivoAccountLogin(String userName, String openId, String authToken) {
	            	    	Ka.logi("===> onVivoAccountLogin login ok:"+userName + "," + openId);
	            	    	// openid is stored before the real-name query and the missed-order
	            	    	// query below, which both rely on the session.
	            	    	openid = openId;
	            	    	isLogin = true;
	            	    	// The real-name result is asynchronous, so the missed-order query
	            	    	// below starts without waiting for the age check.
	            	    	VivoUnionSDK.getRealNameInfo(mainActivity, new VivoRealNameInfoCallback() {
	            	    		  @Override
	            	    		  public void onGetRealNameInfoSucc(boolean isRealName, int age) {
	            	    			  Ka.logi("====> 防沉迷实名 onGetRealNameInfoSucc,isRealName:" + isRealName + ",age:" + age);
	            	    			  // The age reported by the SDK is shared with FangCM, which
	            	    			  // the payment limit check in payWithSuc uses.
	            	    			  FangCM.age = age;
	            	    			  // An account without real-name verification always goes to
	            	    			  // FangCM.exitWithAlert, whatever its age.
	            	    			  if (!isRealName) {
	            	    				  FangCM.exitWithAlert(mainActivity);
	            	    			  } else {
	            	    				  // Players aged 18 or more pass with no time check.
	            	    				  if (age < 18) {
	            	    					  // 周五周六周日20点到21点可以玩
	            	    					  Calendar ca = Calendar.getInstance();
	            	    					  // A minor may stay only when week is 5, 6 or 7
	            	    					  // (Friday to Sunday) and the hour is 20. For
	            	    					  // example, Saturday 20:30 gives DAY_OF_WEEK 7, which
	            	    					  // maps to 6, hour 20, so play is allowed; Saturday
	            	    					  // 21:00 gives hour 21 and exits.
	            	    					  int week = getDayOfWeek(ca);
	            	    					  if ((week == 7 || week == 5 || week == 6) && ca.get(Calendar.HOUR_OF_DAY) == 20){
                                                  Ka.logi("===> 未成年可以游戏");
                                              } else {
                                                  FangCM.exitWithAlert(mainActivity);
                                              }
	            	    				  }
	            	    			  }
	            	    		  }
	            	    		  @Override
	            	    		  public void onGetRealNameInfoFailed() {
	            	    			  FangCM.exitWithAlert(mainActivity);
	            	    		  }
	            	    		});
	            	    	Ka.logi("====> 走补单查询 openid:" + openid);
	            	    	// Asks the SDK for orders paid but not yet delivered; the results
	            	    	// reach the MissOrderEventHandler registered in unityInit.
	            	    	VivoUnionSDK.queryMissOrderResult(openid);
	            	    }
	             
	            	    //账户登出接口
	            	    @Override
	            	    public void onVivoAccountLogout(int logoutCode) {
	            	    	// A logout clears the session flag first so that alertLogin does not
	            	    	// return early.
	            	    	Ka.logi("===> onVivoAccountLogout:"+ logoutCode);
	            	    	isLogin = false;
	            	    	alertLogin();
	            	    }
	            	    @Override
            	    	public void onVivoAccountLoginCancel() {
            			    //登陆取消回调
            	    		Ka.logi("====> onVivoAccountLoginCancel openid:" + openid);
            	    		// On a cancelled login the missed-order query runs with null, because
            	    		// no openid exists for this session.
            	    		VivoUnionSDK.queryMissOrderResult(null);
            	    		isLogin = false;
            	    		alertLogin();
            			}
	            	});
	            	VivoUnionSDK.login(mainActivity);
	            }
	        }); 
	}
	/**
	 * Shows a blocking dialog that only re-login or quitting can dismiss; it returns at once if
	 * already logged in or if a dialog is already showing.
	 */
	public static void alertLogin() {
		if (isLogin || isAlertLoginShow) return;
		isAlertLoginShow = true;
		// Cancelable false and the key listener together keep the dialog from being dismissed
		// without choosing a button.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity)
				       .setMessage("您需要登录才能继续游戏")
					   .setTitle("游戏登录")
		 			   .setCancelable(false)
		 			   .setOnKeyListener(new DialogInterface.OnKeyListener(){
		 				    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 				        // Only the first back press is consumed; repeats return false, and
		 				        // setCancelable(false) still keeps the dialog open.
		 				        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		 				        // 屏蔽返回键
		 				            return true;
		 				        } else {
		 				            return false;
		 				        }
		 				    }
		                 });
	    		alertDialog.setPositiveButton("重新登录",
					new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
							    // login() runs before the flag is reset; because login posts its
							    // work to the UI thread, the flag is already false when a logout
							    // or cancel callback calls alertLogin again.
							    dialog.dismiss();
								login();
								isAlertLoginShow = false;
						   }
				 });
	    		alertDialog.setNegativeButton("退出游戏",
	    			new DialogInterface.OnClickListener() {
	    			    public void onClick(DialogInterface dialog, int which) {
	    			    	isAlertLoginShow = false;
						    // Analytics gets the kill-process call before finish and System.exit
						    // end the process.
						    umExit();
	    			    	mainActivity.finish();
	    					// 结束程序,把当前程序占用的系统资源全部回收
	    					System.exit(0);
	    			    }
	    			});
	    		alertDialog.show();
	}
	/**
	 * Only the float icon and express view are destroyed here; banner, interstitial, video and
	 * native ads are not released by this method.
	 */
	public static final void onDestroy(Activity pActivity) {
		if (iconAd != null)
			iconAd.destroy();
		if (expressView != null)
			expressView.destroy();
	}
	private static final void umExit() {
		if(Ka.c.get("umeng_key").toString().length() > 0)
			MobclickAgent.onKillProcess(mainActivity);
	}
	/**
	 * Runs FangCM.updatePlayTime before the null check, so play time is updated even when
	 * unityInit never ran.
	 */
	public static final void exit() {
		FangCM.updatePlayTime();
		if (mainActivity == null) {
			Ka.loge("[exit]unityInit not finished.");
			return;
		}
		mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		         // The SDK shows its own exit confirmation; only onExitConfirm ends the process,
		         // and cancel leaves the game running.
		         VivoUnionSDK.exit(mainActivity, new VivoExitCallback() {
		              //退出游戏接口
		               @Override
		               public void onExitConfirm() {
				            //账户退出、结束游戏
		            	   umExit();
		            	   mainActivity.finish();
		   					// 结束程序,把当前程序占用的系统资源全部回收
		            	   System.exit(0);
				       }
		             
		               //取消游戏接口
		               @Override
		               public void onExitCancel() {
				              //取消退出，继续游戏
				       }
		          });
            }
		});
	}
	/**
	 * Builds a signed order from the feeCode, the integer price and the product name, saves it,
	 * and starts the SDK payment. payMethod is the index picked in the chooser dialog.
	 */
	private static final void vivoPay(final String feeCode, final int price, 
			final String name, final int payMethod, final String sucObj, final String sucFn) {
		// Signature and VivoPayInfo must use the same field values, so every field is read back
		// from this map.
		HashMap<String, String> uploadMap = new HashMap<String, String>();
        uploadMap.put("appId", String.valueOf(Ka.c.get("vivo_app_id")));
        // The order number is the fee code plus the current millisecond time, for example
        // "gold10_123456", which keeps repeated purchases of one item distinct.
        uploadMap.put("cpOrderNumber", feeCode + "_" + System.currentTimeMillis());
        uploadMap.put("notifyUrl", "https://pay-notify.example/kdivs/vivoSync/sync");
        // price is passed to the SDK unchanged as the order amount and also limited by
        // FangCM.canPay and FangCM.updateMonthPay.
        uploadMap.put("orderAmount", String.valueOf(price));
        uploadMap.put("productName", name);
        uploadMap.put("productDesc", name);
        // Encodes price and fee code together, for example price 600 and feeCode "gold10" give
        // "ext_600_gold10".
        uploadMap.put("extInfo", "ext_" + price + "_" + feeCode);
        // VivoSignUtils.getVivoSign takes the whole map and the "vivo_app_key" value from Ka.c;
        // any field changed after this line would no longer match the signature.
        String vivoSignature = VivoSignUtils.getVivoSign(uploadMap, Ka.c.get("vivo_app_key").toString());
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(uploadMap.get("appId"))
                .setCpOrderNo(uploadMap.get("cpOrderNumber"))
                .setExtInfo(uploadMap.get("extInfo"))
                .setNotifyUrl(uploadMap.get("notifyUrl"))
                .setOrderAmount(String.valueOf(price))
                .setProductDesc(name)
                .setProductName(name)
                .setVivoSignature(vivoSignature).setExtUid(openid)
                .build();
       
		// 支付订单信息， 订单信息存储sp,若回调返回前被系统回收需进行补单
		sp.edit().putString(SP_CP_ORDERNO, vivoPayInfo.getCpOrderNo())
				.putString(SP_PRICE, vivoPayInfo.getOrderAmount())
				.putString(SP_FEECODE, feeCode).commit();
		// 调用支付
		VivoUnionSDK.payNowV2(mainActivity, vivoPayInfo, new VivoPayCallback() {
			// The transaction number is saved for every result code, so a -100 result still keeps
			// a number to check later.
			@Override
			public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
				Ka.logi("====> onVivoPayResult:" + resultCode + ", " + orderResultInfo.getTransNo());
				sp.edit().putString(SP_TRANSNO, orderResultInfo.getTransNo()).commit();
            	// 支付回调
				if (resultCode == 0) {
		            //支付成功
		            //CP在这里发货。同时需要将订单号交给VivoUnionSDK
					Ka.unitySendMessage(sucObj, sucFn, feeCode);
					// Clearing the order here marks delivery as done before the empty-transNo
					// check below returns.
					clearUncheckedPay();
		            // With no transaction number, the method stops here: the order is delivered
		            // but not reported, and the monthly total is not updated.
		            if (TextUtils.isEmpty(orderResultInfo.getTransNo())) return;
		            List<String> transNoList = new ArrayList<String>();
		            transNoList.add(orderResultInfo.getTransNo());
		            // Reports the single transaction with false as the second argument, compared
		            // with true in the missed-order handler.
		            VivoUnionSDK.reportOrderComplete(transNoList, false);
		            // Adds this price to the FangCM monthly total that canPay checks on the next
		            // purchase.
		            FangCM.updateMonthPay(price);
		            Ka.alert(mainActivity, "支付成功!");
		        } else if (resultCode == -1) {
		            //支付取消
		        	Toast.makeText(mainActivity, "取消支付", Toast.LENGTH_SHORT).show();
		        	// Cancel and plain failure clear the saved order, but the -100 branch leaves
		        	// it so the stored record survives.
		        	clearUncheckedPay();
		        } else if (resultCode == -100) { 
		            //请查询CP服务端订单状态，并进行补单机制
		        	Toast.makeText(mainActivity, "未知状态，请查询订单", Toast.LENGTH_SHORT).show();
		        } else {
		            //支付失败
		        	Ka.alert(mainActivity, "支付失败!");
		        	clearUncheckedPay();
		        }
			}
		}, payMethod+1);
	}
	/**
	 * Sends the purchase result to the object and function named under "buy_succ_object" and
	 * "buy_succ_fn" in Ka.c.
	 */
	public static final void pay(final String feeCode, final int price, final String name) {
		payWithSuc(feeCode, price, name, (String)Ka.c.get("buy_succ_object"), (String)Ka.c.get("buy_succ_fn"));
	}
	/**
	 * sucObj and sucFn name the game-side receiver that vivoPay calls with the feeCode on success.
	 */
	public static final void payWithSuc(final String feeCode, final int price, 
			            final String name, final String sucObj, final String sucFn) {
		// Everything runs on the UI thread because it shows dialogs; with no mainActivity this
		// call fails before reaching FangCM.
		mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The anti-addiction spending check runs before the method chooser, so a blocked
            	// player never sees payment options.
            	if (!FangCM.canPay(price)) {
            		Ka.alert("按照防沉迷的限制规则，您的支付已达上限，无法再次付费，谢谢。");
            		return;
            	}
            	
            	// The two items give which = 0 or 1, and vivoPay forwards which + 1 to payNowV2,
            	// so the SDK gets 1 or 2.
            	new AlertDialog.Builder(mainActivity).setTitle("选择支付方式")
            	.setItems(new String[] { "微信", "支付宝"}, new DialogInterface.OnClickListener() { 
            		public void onClick(DialogInterface dialog, int which) {
            			dialog.dismiss();
            			// The chooser is dismissed before paying, so a second tap cannot start a
            			// duplicate order from the same dialog.
            			vivoPay(feeCode, price, name, which, sucObj, sucFn);
            		} 
            	}).show();
            }
		});
		
	}
	/**
	 * The activity and lifecycle hooks below are empty and need nothing from the callers.
	 */
	public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	public static final void onResume(Activity pActivity) {
    }
    public static final void onPause(Activity pActivity) {
    }
    public static final void onStart() {
    }
    public static final void onStop() {
    }
    /**
     * Only "video" and "native" preload here; interstitial and express ads load when their show
     * methods run.
     */
    public static void initAD(String adsType) {
    	Ka.logi("===> initAD:" + adsType);
    	// equals on adsType throws if the argument is null.
    	if(adsType.equals("interstitial")){
    	} else if(adsType.equals("video")) {
    		initVideo();
    	} else if(adsType.equals("native")) {
    		initNativeAd();
    	} else if(adsType.equals("express")) {
    	}
	}
    /**
     * Only a native type stores kId, and showNativeAd reads it only for logging.
     */
    public static void onShowKds(String adsType, int kId, String what, String pointCode) {
    	if(adsType.equals("native")){
    		nativeKid = kId;
    		Ka.logi("===> showKds native:"+kId);
    	}
    }
    /**
     * Maps a type string to a Cb whose callback() runs the matching show method with kb; an
     * unknown type logs and returns null, so callers must check for null.
     */
    public static final Cb createTask(String kType, final Kb kb, HashMap kdConf) {
    	Cb task = null;
	    // The caller's Kb is captured in each task and later receives the ad's done callback.
	    if (kType.equals("interstitial")) {
	    	task = new Cb() {
                public void callback() {
                	showInterstitialAd(kb);
                }
            };
	    } else if (kType.equals("banner")) {
	    	task = new Cb() {
                public void callback() {
                	showBanner(kb);
                	// After requesting a banner, a visible native strip (isNativeBannerShow false
                	// and adInsertView set) is removed, while a full native view is left alone.
                	if(isNativeBannerShow || adInsertView==null) return;
                	Comm.mainActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	closeNativeAd();
	                    }
                    });
                }
            };
	    } else if (kType.equals("native")) {
	    	// The "kId" entry in kdConf must be a numeric string; parseInt throws otherwise,
	    	// before any task is built.
	    	nativeKid = Integer.parseInt((String)kdConf.get("kId"));
	    	task = new Cb() {
                public void callback() {
                	showNativeAd(kb);
                }
            };
	    } else if (kType.equals("video")) {
	    	task = new Cb() {
                public void callback() {
                	showVideo(kb);
                }
            };
	    } else if (kType.equals("icon")) {
	    	task = new Cb() {
                public void callback() {
                	showIcon(kb);
                }
            };
	    } else if (kType.equals("express")) {
	    	task = new Cb() {
                public void callback() {
                	showExpress(kb);
                }
            };
	    } else {
	        // No task is created here, and the method returns null.
	        Ka.loge("===> [ERR!!!!!!]kdInitsPara ERROR!");
	    }
	    return task;
	}
    /**
     * Called when one ad type appears, to hide the others: a banner hides native, native hides the
     * banner, and an interstitial hides both.
     */
    public static final void closeOther(String type) {
    	Ka.logi("===> closeOther:" + type);
    	if (type.equals("banner")) {
    		mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	closeNativeAd();
	            }
            });
    	} else if (type.equals("native")) {
    		// closeBanner posts its own UI-thread work, so no wrapper is needed here.
    		closeBanner();
    	} else if (type.equals("inter")) {
    		closeBanner();
    		// The native removal is posted only when a native view exists; the banner is closed
    		// either way.
    		if (adInsertView == null) return;
    		mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	closeNativeAd();
	            }
            });
    	}
    }
    /**
     * Converts dp to pixels with the screen density, rounding to nearest; for example 50 dp at
     * density 2.75 gives 137.5, which rounds to 138.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.density));
    }
    /**
     * banner show/close
     */
    private static FrameLayout mBannerContainer;
    /**
     * Set only in onAdShow, so failed loads do not delay the next showBanner call.
     */
    private static long bannerShowTime = 0;
    /**
     * The refresh value from Ka.c in seconds, times 1000; for example 30 gives 30000 ms. It is
     * parsed once at class load, so a missing or non-numeric value fails when the class is first
     * used.
     */
    private static long bannerSleepTime = Long.parseLong(String.valueOf(Ka.c.get("vivo_banner_refresh")))*1000;
    /**
     * Set by showBanner, and closeBanner does nothing while it is still null.
     */
    private static Kb bannerKb;
    private static UnifiedVivoBannerAd mBannerAd;
    /**
     * Throttles requests, then rebuilds the banner container on the UI thread, destroys the
     * previous ad, creates a new one and loads it.
     */
    public static final void showBanner(Kb kb) {
    	// For example, with a 30000 ms interval and the last show 12000 ms ago, the call returns
    	// without loading.
    	if (System.currentTimeMillis() - bannerShowTime < bannerSleepTime) {
    		Ka.logi("====> banner间隔时间未到," + bannerShowTime + "," + 
    				System.currentTimeMillis() + "," + bannerSleepTime);
        	return;
        }
    	// Stored before the UI work so closeBanner sees that a banner was requested.
    	bannerKb = kb;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Detaches the old container first; each call adds a new one with addContentView,
            	// so views would otherwise pile up.
            	if (mBannerContainer != null) {
    	            ViewGroup parentViewGroup = (ViewGroup) mBannerContainer.getParent();
    		        if (parentViewGroup != null) {
    		        	parentViewGroup.removeView(mBannerContainer);
    		        }
    	        }
            	mBannerContainer = new FrameLayout(mainActivity);
    	        FrameLayout.LayoutParams outFrame = new FrameLayout.LayoutParams(
    		    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	        // The default is top-center; "banner_align" overrides it with an integer that is
    	        // used directly as Gravity bits.
    	        int align = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    	        if (Ka.c.containsKey("banner_align"))
    	        	align = Integer.parseInt(Ka.c.get("banner_align").toString());
    	        outFrame.gravity = align;
    	        // The outer frame spans the width, and the inner frame below sets the banner's
    	        // width and margins.
    	        mainActivity.addContentView(mBannerContainer, outFrame);
    	        final FrameLayout bannerIn = new FrameLayout(mainActivity);
    	        FrameLayout.LayoutParams inFrame = new FrameLayout.LayoutParams(
    	        	    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	    	    // The configured width in dp is used only when it is positive and narrower
    	    	    // than the screen in dp; for example 1080 px at density 2.75 is about 392 dp,
    	    	    // so 360 is accepted and 400 is not.
    	    	    if (Ka.c.containsKey("banner_width")) {
	            	int bannerWidth = Integer.parseInt((String) Ka.c.get("banner_width"));
	                DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
	                if(bannerWidth > 0 && bannerWidth < dm.widthPixels/dm.density)
	                    inFrame = new FrameLayout.LayoutParams(
	        	            Comm.dpToPx(bannerWidth), WindowManager.LayoutParams.WRAP_CONTENT);
	            }
    	    	    if (Ka.c.containsKey("banner_margins")) {
    	    		int[] bmg = new int[]{0, 0, 0, 0};
	            // The margin map is keyed "0" to "3" in left, top, right, bottom order, the order
	            // setMargins uses; missing keys stay 0 and values are in dp.
	            HashMap all = (HashMap) Ka.c.get("banner_margins");
	            for(int ii=0; ii<bmg.length; ii++) {
	                if (all.get(String.valueOf(ii)) != null)
	                	bmg[ii] = Integer.parseInt(all.get(String.valueOf(ii)).toString());
	            }
    	    		inFrame.setMargins(Comm.dpToPx(bmg[0]), Comm.dpToPx(bmg[1]), 
    	    				           Comm.dpToPx(bmg[2]), Comm.dpToPx(bmg[3]));
    	    	    }
    	    	    // Set after the width choice, so gravity applies whichever LayoutParams were
    	    	    // chosen.
    	    	    inFrame.gravity = Gravity.CENTER_HORIZONTAL;
    	    	    mBannerContainer.addView(bannerIn, inFrame);
                // 如果需要更换广告位id，销毁广告
    	        if (mBannerAd != null) {
    	            // A previous ad is destroyed before the next is created, so only one banner ad
    	            // is live.
    	            mBannerAd.destroy();
    	        }
    	        // 调用loadAd加载Banner广告，adParams是广告请求参数
    	        final String adId = (String) Ka.c.get("vivo_banner_pos_id");
    	        AdParams.Builder builder = new AdParams.Builder(adId);
    	        // The same "vivo_banner_refresh" seconds value is passed to the SDK as its own
    	        // refresh interval.
    	        builder.setRefreshIntervalSeconds(
    	        	Integer.parseInt(String.valueOf(Ka.c.get("vivo_banner_refresh"))));
    	        // The listener captures kb and bannerIn from this call, so a callback from this ad
    	        // always updates its own view and caller.
    	        mBannerAd = new UnifiedVivoBannerAd(mainActivity, builder.build(), new UnifiedVivoBannerAdListener() {
    	            /**
    	             * 广告展示时调用
    	             */
    	            @Override
    	            public void onAdShow() {
    	                Ka.logi("===> banner onAdShow");
    	                // Starts the throttle interval from the moment the banner is actually
    	                // shown.
    	                bannerShowTime = System.currentTimeMillis();
    	                // A shown banner removes any native ad view.
    	                closeOther("banner");
    	            }
    	            /**
    	             * 拉取Banner广告出错
    	             * @param adError 错误对象，从中可以取到errorCode错误码
    	             */
    	            @Override
    	            public void onAdFailed(VivoAdError adError) {
    	                Ka.loge("===> banner onAdFailed:"+adError.getMsg());
    	    	    	    	// Failure still fires the done callback, so the caller is not left
    	    	    	    	// waiting.
    	    	    	    	kb.getDoneCallback().callback();
	                    Ka.setReady("banner", false);
    	            }
    	            /**
    	             * 拉取到广告时会回调这个方法
    	             * @param adView Banner对应的view
    	             */
    	            @Override
    	            public void onAdReady(View adView) {
    	                // 获取广告view，并添加到bannerIn中。
    	                Ka.logi("===> banner onAdReady");
    	                // Ready is set before the view is attached; a null adView leaves it true
    	                // with nothing added.
    	                Ka.setReady("banner", true);
    	                if (adView != null) {
    	                	FrameLayout.LayoutParams bLP = new FrameLayout.LayoutParams(
                    		WindowManager.LayoutParams.WRAP_CONTENT, 
                    		WindowManager.LayoutParams.WRAP_CONTENT);
                    bLP.gravity = Gravity.CENTER_HORIZONTAL;
                    // Added to this call's bannerIn, which sits inside the current
                    // mBannerContainer.
                    bannerIn.addView(adView, bLP);
        	                }
    	            }
    	            /**
    	             * 当广告被点击时会回调这个方法
    	             */
    	            @Override
    	            public void onAdClick() {
    	                Ka.logi("===> banner onAdClick");
    	            }
    	            /**
    	             * 广告关闭时调用
    	             */
    	            @Override
    	            public void onAdClose() {
    	                Ka.logi("===> banner onAdClosed");
    	                // Closing fires the done callback and clears the ready flag, as a failure
    	                // does.
    	                kb.getDoneCallback().callback();
    	                Ka.setReady("banner", false);
    	            }
    	        });
    	        mBannerAd.loadAd();
            }
        });
    }
    /**
     * Detaches the container and destroys the ad on the UI thread; mBannerContainer and mBannerAd
     * stay referenced and are replaced by the next showBanner.
     */
    public static final void closeBanner() {
    	Ka.logi("===> closeBanner");
        // Returns early if no banner was ever requested or built.
        if (bannerKb == null || mBannerContainer == null) return;
        mainActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
		            ViewGroup parentViewGroup = (ViewGroup) mBannerContainer.getParent();
		            if (parentViewGroup != null) {
		            	parentViewGroup.removeView(mBannerContainer);
		            }
	                if (mBannerAd != null) {
	                	mBannerAd.destroy();
	                }
            }
        });
    }
    /**
     * InterstitialAd
     */
    private static UnifiedVivoInterstitialAd mInterstitialAd;
    /**
     * Set by showInterstitialAd before each load, and read when the ad is shown.
     */
    private static Kb iadKb;
    /**
     * Read once at class load; a missing "vivo_inter_type" defaults to "inter", and only the value
     * "video" selects the video path.
     */
    private static String interType = (Ka.c.get("vivo_inter_type")==null) ? "inter" :
		Ka.c.get("vivo_inter_type").toString();
    /**
     * Builds a new interstitial on each call and loads it as a plain or a video ad depending on
     * interType.
     */
    public static final void initInterstitialAd() {
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The position id is read from Ka.c on each call, so the value is taken when the
            	// ad is built.
            	final String adId = (String) Ka.c.get("vivo_interstitial_pos_id");
            	AdParams.Builder builder = new AdParams.Builder(adId);
            	Ka.logi("===> inter id:"+Ka.c.get("vivo_interstitial_pos_id")+" interType:"+interType);
            	// The previous mInterstitialAd reference is replaced without being destroyed.
            	mInterstitialAd = new UnifiedVivoInterstitialAd(mainActivity, builder.build(), 
                            new UnifiedVivoInterstitialAdListener() {
                    /**
                     * 广告拉取成功
                     */
                    @Override
                    public void onAdReady() {
                    	Ka.logi("===> inter onAdReady");
                    	Ka.setReady("interstitial", true);
                        //　调用show()方法展示广告
                    	if (mInterstitialAd == null) return;
                        // Plain interstitials show as soon as they are ready; the video kind waits
                        // for onVideoCached.
                        if (!interType.equals("video"))
                        	mInterstitialAd.showAd();
                    }
                    /**
                     * 广告拉取失败或广告展示失败将回调这个方法
                     * @param adError 广告错误信息
                     */
                    @Override
                    public void onAdFailed(VivoAdError adError) {
                        Ka.loge("===> inter onAdFailed" + adError.getMsg());
                    }
                    /**
                     * 广告被点击
                     */
                    @Override
                    public void onAdClick() {
                    	Ka.logi("===> inter onAdClick");
                    }
                    /**
                     * 广告展示出来
                     */
                    @Override
                    public void onAdShow() {
                    	Ka.logi("===> inter onAdShow");
                    	// The done callback fires when the ad is shown, not when it is closed, and
                    	// onAdClose only logs.
                    	Ka.setReady("interstitial", false);
                    	iadKb.getDoneCallback().callback();
                        // An interstitial on screen hides the banner and any native view.
                        closeOther("inter");
                    }
                    /**
                     * 广告被关闭
                     */
                    @Override
                    public void onAdClose() {
                    	Ka.logi("===> inter onAdClosed");
                    }
            	});
            	// The media listener is attached before loadVideoAd so the cache event is not
            	// missed.
            	if (interType.equals("video")) {
            		Ka.logi("===> inter video load");
            		mInterstitialAd.setMediaListener(new MediaListener() {  
                        @Override  
                        public void onVideoStart() {   //视频开始播放  
                        	Ka.logi("===> inter onVideoStart");  
                        }  
                    
                        @Override  
                        public void onVideoPause() {   //视频暂停播放  
                        	Ka.logi("===> inter onVideoPause");  
                        }  
                            
                        @Override  
                        public void onVideoPlay() {   //视频重新播放  
                        	Ka.logi("===> inter onVideoPlay");  
                        }  
                        
                        @Override  
                        public void onVideoError(VivoAdError error) {  //视频播放出错  
                        	Ka.logi("===> inter onVideoError");  
                        }  
                    
                        @Override  
                        public void onVideoCompletion() {   //视频播放完毕  
                        	Ka.logi("===> inter onVideoCompletion");  
                        }  
                    
                        @Override  
                        public void onVideoCached() {   //视频缓存完成，开始展示  
                        	Ka.logi("===> inter onVideoCached show InterVideo");  
                        	// The video interstitial is shown from the cache event, not from
                        	// onAdReady.
                        	mInterstitialAd.showVideoAd(mainActivity);
                        } 
                    });
            		mInterstitialAd.loadVideoAd(); 
            	} else {
            		Ka.logi("===> inter inter load");
            		mInterstitialAd.loadAd();
            	}
            }
    	});
    }
    /**
     * iadKb must be set before init, because the onAdShow callback reads it.
     */
    public static void showInterstitialAd(Kb kb) {
    	iadKb = kb;
       	initInterstitialAd();
    }
    
    /**
     * video show/close
     */
    private static UnifiedVivoRewardVideoAd mRewardVideoAd;
    /**
     * Receives the done callback only from onRewardVerify, so closing early gives no callback.
     */
    private static Kb videoKb;
    /**
     * isVideoLoad means a video is ready to show; isVideoLoading means a retry is scheduled or a
     * load is running. showVideo reads both to decide whether to show, wait, or schedule a reload.
     */
    private static boolean isVideoLoad = false;
    private static boolean isVideoLoading = false;
    private static boolean isVideoComplet = false;
    /**
     * Creates and loads a new reward video on each call; the result arrives through the flags
     * below and through Ka.setReady("video", …).
     */
    public static final void initVideo() {
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Hardware acceleration is turned on for the whole window before the video ad is
            	// created.
            	mainActivity.getWindow().setFlags(
            			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
            			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            	final String adId = String.valueOf(Ka.c.get("vivo_video_pos_id"));
            	AdParams.Builder builder = new AdParams.Builder(adId);
            	Ka.logi("===> video id:"+adId);
            	// The earlier ad object is replaced without being destroyed.
            	mRewardVideoAd = new UnifiedVivoRewardVideoAd(mainActivity, builder.build(), new UnifiedVivoRewardVideoAdListener() {
                    /**
                     * 视频拉取成功
                     */
                    @Override
                    public void onAdReady() {
                    	Ka.logi("===> video onAdReady");
                    	// The ready state is set here for showVideo to read.
                    	isVideoLoad = true;
                    	isVideoLoading = false;
                    	Ka.setReady("video", true);
                    }
                    /**
                     * 视频加载失败
                     * @param adError 广告错误信息
                     */
                    @Override
                    public void onAdFailed(VivoAdError adError) {
                    	Ka.loge("===> video onAdFailed:"+adError.getMsg());
                        // 加载失败，延时重新加载
                    	isVideoLoading = false;
                    	isVideoLoad = false;
                    	// A failed load schedules a retry after 30 seconds instead of retrying at
                    	// once.
                    	loadVideoWithSleep();
                    }
                    /**
                     * 广告展示时调用
                     */
                    @Override
                    public void onAdShow() {
                    	Ka.logi("===> video onAdShow");
                    }
                    /**
                     * 广告被点击时调用
                     */
                    @Override
                    public void onAdClick() {
                    	Ka.logi("===> video onAdClick");
                    }
                    /**
                     * 广告关闭时调用
                     */
                    @Override
                    public void onAdClose() {
                    	Ka.logi("===> video onAdClose");
                    	// After closing, the flags say nothing is loaded, but no reload starts
                    	// here; the next showVideo schedules one.
                    	isVideoLoading = false;
                    	isVideoLoad = false;
                    }
                    /**
                     * 广告播放结束，可以给用户发放奖励
                     */
                    @Override
                    public void onRewardVerify() {
                    	Ka.logi("===> video onRewardVerify");
                    	// The reward is granted here, so the caller's done callback fires only
                    	// after the SDK verifies the reward.
                    	videoKb.getDoneCallback().callback();
                    	isVideoLoading = false;
                    	isVideoLoad = false;
                    	isVideoComplet = true;
                    }
                });
            	// Playback errors also clear the ready state and schedule the delayed reload.
            	mRewardVideoAd.setMediaListener(new MediaListener() {  
                    @Override  
                    public void onVideoStart() {   //视频开始播放  
                    	Ka.logi("===> video onVideoStart");  
                    	isVideoLoading = false;
                    }  
                
                    @Override  
                    public void onVideoPause() {   //视频暂停播放  
                    	Ka.logi("===> video onVideoPause");  
                    }  
                        
                    @Override  
                    public void onVideoPlay() {   //视频重新播放  
                    	Ka.logi("===> video onVideoPlay");  
                    }  
                    
                    @Override  
                    public void onVideoError(VivoAdError error) {  //视频播放出错  
                    	Ka.logi("===> video onVideoError:"+error.getMsg());  
                    	// The player is told no ad is available, then the delayed reload is
                    	// scheduled.
                    	Ka.toast("暂无广告");
                    	Ka.setReady("video", false);
                    	isVideoLoading = false;
                    	isVideoLoad = false;
                    	loadVideoWithSleep();
                    }  
                
                    @Override  
                    public void onVideoCompletion() {   //视频播放完毕  
                    	Ka.logi("===> video onVideoCompletion");
                    	isVideoLoading = false;
                    	isVideoLoad = false;
                    	isVideoComplet = true;
                    }  
                
                    @Override  
                    public void onVideoCached() {   //视频缓存完成
                    	Ka.logi("===> video onVideoCached");  
                    }  
                });
            	// Loading starts after both listeners are attached, so early callbacks are not
            	// lost.
            	mRewardVideoAd.loadAd();
            }
		});
    }
    /**
     * Shows a loaded video, or schedules a reload when none is ready; kb is stored first so a
     * later reward reaches this caller.
     */
    public static final void showVideo(Kb kb) {
    	videoKb = kb;
    	// Set false here and true on completion or reward; it is not read in this code.
    	isVideoComplet = false;
    	// Nothing is loaded: the player gets a toast and the call returns without showing.
    	if (isVideoLoad==false) {
    		Ka.toast("暂无广告.");
    		// When a retry is already pending, no second one is scheduled, so repeated calls do
    		// not stack reloads.
    		if (isVideoLoading == false)
    			mainActivity.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
		            	loadVideoWithSleep();
			        }
    			});
    		return;
    	}
    	// If a load succeeded but the ad object is gone, a new load starts instead.
    	if (mRewardVideoAd != null)
    		mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	mRewardVideoAd.showAd(mainActivity);
                }
            });
    	else
    		loadVideo();
    }
    /**
     * Marks the video as loading and calls loadVideo after 30000 ms. new Handler(Callback) binds
     * to the calling thread's Looper, so this must run on a thread that has one; every call here
     * comes from the UI thread or an SDK callback.
     */
    public static final void loadVideoWithSleep() {
    	isVideoLoad = false;
    	isVideoLoading = true;
    	// 30 * 1000 ms equals 30 seconds between retries.
    	long sleep = 30*1000;
    	Handler handler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
            	loadVideo();
                return false;
            }
        });
        // The handler is a local, so a scheduled reload cannot be cancelled once posted.
        handler.sendEmptyMessageDelayed(0, sleep);
    }
    /**
     * Clears the loaded flag and rebuilds the ad; isVideoLoading is left as the caller set it.
     */
    public static final void loadVideo() {
    	Ka.logi("===> video loadVideo..");
    	isVideoLoad = false;
    	initVideo();
    }
    
    /**
     * Icon show/close
     */
    private static UnifiedVivoFloatIconAd iconAd;
    /**
     * Screen position for the float icon; a negative icon_x selects the "icon_x"/"icon_y" values
     * from Ka.c or the SDK default.
     */
    private static int icon_x;
    private static int icon_y;
    /**
     * The id string may hold a primary and a backup id separated by a comma; a failed load with
     * the primary retries once with the backup.
     */
    private static void showIconRun(String oid) {
    	String secId = null;
        // indexOf must be above 0, so a string that begins with a comma is used whole as one id.
        if (oid.indexOf(",") > 0) {
        	// For example, "a,b" gives primary "a" and backup "b"; "b" has no comma, so a failure
        	// with "b" stops there.
        	secId = oid.substring(oid.indexOf(",") + 1);
        	oid = oid.split(",")[0];
        }
        final String theIconId = oid;
    	final String theSecId = secId;
        Ka.logi("===> showIconRun id:"+theIconId);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The old float icon is destroyed before a new one is made, so at most one is on
            	// screen.
            	if (iconAd != null) {
    	            //移除悬浮窗口
    		         iconAd.destroy();
    	        }
            	AdParams adParams = new AdParams.Builder(theIconId).build();
    	        iconAd = new UnifiedVivoFloatIconAd(mainActivity, adParams, new UnifiedVivoFloatIconAdListener() {
    	            @Override
    	            public void onAdReady() {
    	                // 调用该方法添加悬浮窗口
    	            	Ka.logi("===> icon onAdReady, will show");
    	            	// showIcon(Kb) passes -1, which reaches this branch.
    	            	if (icon_x < 0) {
    	            		// The configured position is used only when "icon_x" is present and
    	            		// not empty; "icon_y" is then parsed without the same check.
    	            		if (Ka.c.containsKey("icon_x") && !Ka.c.get("icon_x").toString().equals("")) {
    	            			iconAd.showAd(mainActivity, Integer.parseInt(Ka.c.get("icon_x").toString()), 
    	            					      Integer.parseInt(Ka.c.get("icon_y").toString()));
    	            		} else {
    	            			iconAd.showAd(mainActivity);
    	            		}
    	            	} else {
    	            		iconAd.showAd(mainActivity, icon_x, icon_y);
    	            	}
    	            }
    	 
    	            @Override
    	            public void onAdFailed(VivoAdError adError) {
    	                // 加载失败，尝试备用id
    	            	Ka.logi("===> icon onAdFailed:"+adError.getMsg());
    	            	// The retry uses the backup id alone, so the chain ends after one retry.
    	            	if (theSecId != null && theSecId.length() > 0) {
    	            		showIconRun(theSecId);
    	            	}
    	            }
    	 
    	            @Override
    	            public void onAdShow() {
    	                // 展示时调用
    	            	Ka.logi("===> icon onAdShow");
    	            }
    	 
    	            @Override
    	            public void onAdClick() {
    	                // 点击时调用
    	            	Ka.logi("===> icon onAdClick");
    	            }
    	 
    	            @Override
    	            public void onAdClose() {
    	                // 关闭时调用
    	            	Ka.logi("===> icon onAdClose");
    	            }
    	        });
    	        iconAd.loadAd();
           }
        });
    }
    
    /**
     * Stores the position first, so even a call that returns early updates where the next icon
     * will appear.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static final void showIcon(int kId, int x, int y) {
    	icon_x = x;
        icon_y = y;
        // A negative kId skips the check; otherwise the icon is skipped when Ka.isTest() returns 0
        // and Ka.h(kId, "kdStrategy", true) returns false.
        if (kId >= 0 && Ka.isTest() == 0 && (!Ka.h(kId, "kdStrategy", true))) {
        	Ka.logi("===> showKds icon false:"+kId);
        	return;
        }
        // String.valueOf turns a missing "vivo_icon_id" into the text "null" rather than throwing.
        final String oid = String.valueOf(Ka.c.get("vivo_icon_id"));
        Ka.logi("===> showIcon vivo_icon_id:"+oid);
        showIconRun(oid);
    }
    /**
     * Ignores kb and always uses -1 for kId, x and y, so the Ka.h check is skipped and the
     * configured or default position is used.
     */
    public static final void showIcon(Kb kb) {
    	showIcon(-1, -1, -1);
    }
    /**
     * Destroys the icon on the UI thread but keeps the reference, so showIconRun later destroys
     * the same object again before creating a new one.
     */
    public static final void closeIcon() {
        if (iconAd == null) return;
        Ka.logi("===> closeIcon");
        mainActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
		        //移除悬浮窗口
		         iconAd.destroy();
	            }
        });
    }
    
    
    /**
     * NativeAd show/close
     */
    private static NativeResponse mINativeAdData;
    /**
     * A new native loader is created on each initNativeAd; mINativeAdData keeps the first response
     * of the latest successful load.
     */
    private static VivoNativeAd mNativeAd;
    /**
     * The root view currently added to the content frame; null means no native ad is showing, and
     * closeOther and the banner task test it.
     */
    private static LinearLayout adInsertView = null;
    /**
     * Receives the downloaded image from the worker thread; closeNativeAd sets it to null so a
     * download that finishes late shows nothing.
     */
    private static Handler nativeHandler;
    private static Kb nativeKb;
    private static int nativeKid = 0;
    /**
     * Ad-mark image and text filled in by the download thread; addLogo uses logoBmp when it is
     * set, else logoStr.
     */
    private static Bitmap logoBmp = null;
    private static String logoStr = "";
    /**
     * True for the full-screen layout and false for the strip layout (material mode 2); the banner
     * task closes native only when it is false.
     */
    private static boolean isNativeBannerShow = false;
    /**
     * Must run on the UI thread because it removes a view; it also clears the handler and ready
     * flag, which cancels any pending display.
     */
    public static final void closeNativeAd() {
    	Ka.logi("===> closeNativeAd start");
    	// Removes the view from android.R.id.content, the frame where the native root is expected
    	// to sit.
    	if (adInsertView != null) {
        	FrameLayout contentParent = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        	contentParent.removeView(adInsertView);
        	Ka.logi("===> closeNativeAd done");
        }
        adInsertView = null;
        nativeHandler = null;
        Ka.setReady("native", false);
    }
    /**
     * Always closes the current native view first, then requests new material; showNativeAd uses
     * the result on its next call.
     */
    public static final void initNativeAd() {
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeNativeAd();
                final String adId = (String) Ka.c.get("vivo_native_pos_id");
                NativeAdParams.Builder builder = new NativeAdParams.Builder(adId);
                mNativeAd = new VivoNativeAd(mainActivity, builder.build(), new NativeAdListener() {
    	            /**
    	             * 广告素材拉取成功
    	             * @param list 广告素材列表
    	             */
    	            @Override
    	            public void onADLoaded(List<NativeResponse> list) {
    	                // 广告请求成功，保存广告数据
    	            	Ka.logi("===> native onADLoaded");
    	                // An empty result clears ready but keeps the earlier mINativeAdData.
    	                if (list == null || list.size() <= 0) {
    	                	Ka.setReady("native", false);
                        return;
                    }
                    // Only the first response is kept; the rest of the list is dropped.
                    mINativeAdData = list.get(0);
    	            	Ka.setReady("native", true);
    	            }
    	            /** 没有广告
    	             * @param adError
    	             */
    	            @Override
    	            public void onNoAD(AdError adError) {
    	                // 广告请求失败
    	            	Ka.logi("===> native onNoAD:"+adError.getErrorCode()+adError.getErrorMsg());
                    // Clearing the data means the next showNativeAd starts a load instead of
                    // showing.
                    mINativeAdData = null;
                    Ka.setReady("native", false);
    	            }
    	            /**
    	             * 广告点击时会回调这个方法
    	             * @param nativeResponse 点击的广告素材数据
    	             */
    	            @Override
    	            public void onClick(NativeResponse nativeResponse) {
    	            	Ka.logi("===> native onClick:"+NativeAdView.button_AD.getWidth()+","+NativeAdView.button_AD.getHeight());
    	                // A click closes the view, fires the done callback, and requests a fresh
    	                // ad, the same sequence as the close button.
    	                closeNativeAd();
                    nativeKb.getDoneCallback().callback();
                    initNativeAd();
    	            }
    	            /** 广告展示时调用
    	             * @param nativeResponse
    	             */
    	            @Override
    	            public void onAdShow(NativeResponse nativeResponse) {
    	            	Ka.logi("===> native onAdShow");
    	            	// A shown native ad closes the banner.
    	            	closeOther("native");
    	            }
    	        });
     
    	        // 调用loadAd加载信息流广告
                mNativeAd.loadAd();
            }
        });
    }
    /**
     * Shows the stored native response: the image is downloaded on a worker thread, and the
     * handler then builds the view on the UI thread.
     */
    @SuppressWarnings("unchecked")
	public static final void showNativeAd(final Kb kb) {
    	// Saved for the SDK click callback in initNativeAd, which fires nativeKb's done callback.
    	nativeKb = kb;
    	// With no data the call only starts a load, and the caller must call again to show it.
    	if (mINativeAdData == null) {
    		loadNativeAd();
    		return;
    	}
    	Ka.logi("===> showNativeAd,kid:"+nativeKid
    			+" adType:"+mINativeAdData.getAdType()
    			+" getMaterialMode:"+mINativeAdData.getMaterialMode());
    	// closeNativeAd and the Handler are created on the UI thread, so the Handler is bound to
    	// the main Looper and the view is built there.
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	closeNativeAd();
                // A fresh handler is published after the close, so only the download started by
                // this call can reach it.
                nativeHandler = new Handler() {
        	        @Override
        	        public void handleMessage(Message msg) {
        	            super.handleMessage(msg);
        	            // What 0 marks a download error, and a null obj means decoding failed;
        	            // both remove the view instead of showing it.
        	            if(msg.what == 0 || msg.obj==null) {
        	            	closeNativeAd();
        	                return;
        	            }
        	            
                        VivoNativeAdContainer outlayout = null;
                        
                        // Material mode 2 uses the strip layout and any other mode the full-screen
                        // layout; NativeAdView.root becomes the view that closeNativeAd removes.
                        if(mINativeAdData.getMaterialMode() == 2) {
	                    	// 取到通栏隐私条view
                            Ka.logi("====> NativeAdView.createImgView");
	                    	outlayout = NativeAdView.createImgView(mainActivity);
	                    	adInsertView = NativeAdView.root;
	                    	isNativeBannerShow = false;
	                    } else {
	                    	// 取到全屏隐私条view
                            Ka.logi("====> NativeAdView.createView");
	                    	outlayout = NativeAdView.createView(mainActivity);
	                    	adInsertView = NativeAdView.root;
	                    	isNativeBannerShow = true;
	                    }
                        
                        Ka.logi("===> mINativeAdData.getAdType():"+mINativeAdData.getMaterialMode());
                        // The downloaded image is either the first image URL or the icon URL, as
                        // the worker chose.
                        Bitmap bitmap_img = (Bitmap) msg.obj;
                        // Ad type 2 always uses the image as a background; other types use it as a
                        // background only when image URLs exist, and otherwise as the icon beside
                        // the title and description.
                        if (mINativeAdData.getAdType() == 2) {
                        	NativeAdView.mRelativeLayout.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap_img));
                        	NativeAdView.img_poster.setVisibility(View.GONE);
                        	// 生成logo
                        	if (logoBmp != null)
                        		NativeAdView.addLogo(logoBmp);
                        	else
                        		NativeAdView.addLogo(logoStr);
                        } else {
	                        if (mINativeAdData.getImgUrl()!=null && mINativeAdData.getImgUrl().size() > 0) {
	                        	NativeAdView.mRelativeLayout.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap_img));
	                        	NativeAdView.img_poster.setVisibility(View.GONE);
	                        	if(NativeAdView.img_icon != null)
	                        		NativeAdView.img_icon.setVisibility(View.GONE);
	                        	if(NativeAdView.title != null)
	                        		NativeAdView.title.setVisibility(View.GONE);
	                        	if (NativeAdView.desc != null) 
	                        		NativeAdView.desc.setVisibility(View.GONE);
	                        } else {
	                        	if(NativeAdView.img_icon != null) {
	                        		NativeAdView.img_icon.setImageBitmap(bitmap_img);
	                        		NativeAdView.img_icon.setVisibility(View.VISIBLE);
	                        	}
	                        	if(NativeAdView.title != null) {
	                        		NativeAdView.title.setText(mINativeAdData.getTitle());
	                        		NativeAdView.title.setVisibility(View.VISIBLE);
	                        	}
	                        	if (NativeAdView.desc != null) {
	                        		NativeAdView.desc.setText(mINativeAdData.getDesc());
	                        		NativeAdView.desc.setVisibility(View.VISIBLE);
	                        	}
	                        	// The poster view is hidden on every path, and the image is shown
	                        	// through the background or the icon.
	                        	NativeAdView.img_poster.setVisibility(View.GONE);
	                        }
	                        // 生成logo
	                    	if (logoBmp != null)
	                    		NativeAdView.addLogo(logoBmp);
	                    	else
	                    		NativeAdView.addLogo(logoStr);
                        }
                        // The close button does the same as an SDK click: close, done callback,
                        // then reload.
                        View.OnClickListener onCloseClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	Ka.logi("===> onCloseClick,");
                                	closeNativeAd();
                                	kb.getDoneCallback().callback();
                                	initNativeAd();
                                }
                            };
                        NativeAdView.button_close.setClickable(true);
                        NativeAdView.button_close.setOnClickListener(onCloseClick); 
                        // MATCH_PARENT params are passed with button_AD as the click target when
                        // the view is registered with the SDK.
                        FrameLayout.LayoutParams adVIP = new FrameLayout.LayoutParams(
                        		WindowManager.LayoutParams.MATCH_PARENT, 
                        		WindowManager.LayoutParams.MATCH_PARENT);
	                    // 注册原生广告view
	                    mINativeAdData.registerView(outlayout, adVIP, NativeAdView.button_AD);
        	        }  
        	    };  
        	    
        	    // 创建一个子线程来下载大图
        	    new Thread(new Runnable() {  
        	        // Network reads run off the UI thread; the results go back only through the
        	        // handler.
        	        @Override  
        	        public void run() {  
        	            try {  
        	           	// Prefers the first image URL and falls back to the icon URL; a null or
        	           	// malformed URL throws MalformedURLException, which the IOException branch
        	           	// handles.
        	           	List<String> imgUrlList = mINativeAdData.getImgUrl();
        	           	String imgUrl = "";
        	                if (imgUrlList != null && imgUrlList.size() > 0)
        	                	imgUrl = imgUrlList.get(0);
        	                else
        	            	    imgUrl = mINativeAdData.getIconUrl();
        	                InputStream imgIn = new URL(imgUrl).openStream();
        	                Bitmap imgData = BitmapFactory.decodeStream(imgIn);
        	                imgIn.close();
        	                // Mark source in order of preference: the mark image URL, then the
        	                // mark text plus " 广告", then the ad tag plus " 广告".
        	                if(!TextUtils.isEmpty(mINativeAdData.getAdMarkUrl())){
        	        		    InputStream markIn = new URL(mINativeAdData.getAdMarkUrl()).openStream();
        	        		    logoBmp = BitmapFactory.decodeStream(markIn);
        	        		    markIn.close();
        	        		    Ka.logi("====> getAdMarkUrl:" + mINativeAdData.getAdMarkUrl());
        	                } else if(!TextUtils.isEmpty(mINativeAdData.getAdMarkText())){
        	        		    logoStr = mINativeAdData.getAdMarkText()+" 广告";
        	                    Ka.logi("====> getAdMarkText:" + mINativeAdData.getAdMarkText());
        	        	} else {
    	    	            logoStr = mINativeAdData.getAdTag()+" 广告";
	    	                Ka.logi("====> getAdTag:" + mINativeAdData.getAdTag());
        	                }
        	                // What 1 marks success; the bitmap may still be null if decoding
        	                // failed, and the handler closes the view in that case.
        	                Message msg = Message.obtain();
        	                msg.obj = imgData;//把图片传递给handler
        	                msg.what = 1;
        	                // The field is read once into a local, so a closeNativeAd on the UI
        	                // thread between the check and the send cannot cause a null call.
        	                Handler handler = nativeHandler;//closeNativeAd 置空后不再展示
        	                if (handler != null) handler.sendMessage(msg);//发送消息
        	            } catch (IOException e) {  
        	                e.printStackTrace();
        	                Ka.loge("===> native IO error");
        	                // On error the view is closed through the same handler path, so the
        	                // removal happens on the UI thread.
        	                Message msg = Message.obtain();
        	                msg.what = 0;
        	                Handler handler = nativeHandler;
        	                if (handler != null) handler.sendMessage(msg);//发送消息
        	            }  
        	        }  
        	    }).start();
            }
        });
    }
    /**
     * Marks native as not ready before the asynchronous reload, so Ka.setReady reflects the
     * pending load.
     */
    public static void loadNativeAd() {
    	Ka.setReady("native", false);
    	initNativeAd();
    }
    
    /**
     * Express
     */
    private static UnifiedVivoNativeExpressAd nativeExpressAd;
    /**
     * The full-screen frame added to the activity for the current express ad; null when none is
     * shown.
     */
    private static FrameLayout expressContainer;
    private static VivoNativeExpressView expressView;
    /**
     * Reads the position id, size and gravity from Ka.c on each call; any missing or non-numeric
     * value throws before anything is loaded.
     */
    public static final void showExpress(final Kb kb) {
    	final String posId = Ka.c.get("vivo_express_pos_id").toString();
    	// Width and height are in dp: they are passed unchanged to the SDK and converted with
    	// dpToPx for the layout.
    	final int  expressWidth = Integer.parseInt(Ka.c.get("express_width").toString());
    	final int expressHeight = Integer.parseInt(Ka.c.get("express_height").toString());
    	final int expressGravity = Integer.parseInt(Ka.c.get("express_gravity").toString());
    	Ka.logi("==== showExpress :"+posId+",w:"+expressWidth+",h:"+expressHeight+",g:"+expressGravity);
    	final AdParams.Builder builder = new AdParams.Builder(posId);
        // The builder is filled here on the calling thread and built later inside the UI runnable.
        builder.setVideoPolicy(1);
        builder.setNativeExpressWidth(expressWidth);
        builder.setNativeExpressHegiht(expressHeight);
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Each call creates a new loader; the view from an earlier one is removed when
            	// this one reports ready.
            	nativeExpressAd = new UnifiedVivoNativeExpressAd(mainActivity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
    	
    	             @Override
    	             public void onAdReady(VivoNativeExpressView view) {
    	                 Ka.logi("====> ExpressAd onAdReady");
    	                 // Clears any previous express container before adding the new one, so
    	                 // only one is attached.
    	                 closeNativeExpress();
    	                 // 广告填充时回调，展示广告
    	                 expressContainer = new FrameLayout(mainActivity);
    	                 // The outer frame fills the screen so the inner frame's gravity and
    	                 // margins place the ad anywhere.
    	                 FrameLayout.LayoutParams outFrame = new FrameLayout.LayoutParams(
    	                 WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    	                 FrameLayout.LayoutParams inFrame = new FrameLayout.LayoutParams(
    	                		 Comm.dpToPx(expressWidth), Comm.dpToPx(expressHeight));
    	                 // The margin map is keyed "0" to "3" in left, top, right, bottom order,
    	                 // in dp; missing keys stay 0.
    	                 if (Ka.c.containsKey("express_margins")) {
    		    	    		int[] eMargins = new int[]{0, 0, 0, 0};
    			            HashMap all = (HashMap) Ka.c.get("express_margins");
    			            for(int ii=0; ii<eMargins.length; ii++) {
    			                if (all.get(String.valueOf(ii)) != null)
    			                	eMargins[ii] = Integer.parseInt(all.get(String.valueOf(ii)).toString());
    			            }
    		    	    		inFrame.setMargins(Comm.dpToPx(eMargins[0]), Comm.dpToPx(eMargins[1]), 
    		    	    				           Comm.dpToPx(eMargins[2]), Comm.dpToPx(eMargins[3]));
    		    	    	    }
    	                 FrameLayout frame = new FrameLayout(mainActivity);
    	                 // "express_gravity" is an integer used directly as Gravity bits for the
    	                 // ad's frame.
    	                 inFrame.gravity = expressGravity;
    	                 expressView = view;
    	                 frame.addView(view);
    	                 expressContainer.addView(frame, inFrame);
    	                 // Attached last, after the view is built.
    	                 mainActivity.addContentView(expressContainer, outFrame);
    	             }
             
    	             @Override
    	             public void onAdFailed(VivoAdError adError) {
    	                 // 广告加载失败
    	            	 Ka.logi("====> ExpressAd onAdFailed"+adError.getCode()+adError.getMsg());
    	            	 // Failure, click and close all remove the current express view.
    	            	 closeNativeExpress();
    	             }
             
    	             @Override
    	             public void onAdClick(VivoNativeExpressView view) {
    	                 // 广告被点击时回调
    	            	 Ka.logi("====> ExpressAd onAdClick");
    	            	 closeNativeExpress();
    	             }
             
    	             @Override
    	             public void onAdShow(VivoNativeExpressView view) {
    	                 // 广告展示时回调
    	            	 Ka.logi("====> ExpressAd onAdShow");
    	             }
             
    	             @Override
    	             public void onAdClose(VivoNativeExpressView view) {
    	                 // 广告关闭时回调，销毁视图
    	            	 Ka.logi("====> ExpressAd onAdClose");
    	            	 closeNativeExpress();
    	             }
    	         });
            	nativeExpressAd.loadAd();
            }
        });
    }
    /**
     * Detaches the container and destroys the view, then nulls both so a repeated call does
     * nothing further.
     */
    private static void closeNativeExpress() {
    	if (expressContainer != null) {
    		ViewGroup vParent = (ViewGroup) expressContainer.getParent();
            vParent.removeView(expressContainer);
    	}
        // Nulling it is what lets the ready callback's own call to this method skip the detach
        // when nothing is shown.
        expressContainer = null;
        if (expressView != null) expressView.destroy();
        expressView = null;
    }
    /**
     * Public entry that moves the close onto the UI thread, since closeNativeExpress touches
     * views.
     */
    public static void closeExpress() {
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	closeNativeExpress();
            }
        });
    }
}
