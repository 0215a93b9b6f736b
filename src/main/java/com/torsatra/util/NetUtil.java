/*
 * Wraps each server API action in a static method that builds a list of form fields and posts it
 * to the base URL plus an index.php query that selects app, mod and act. HttpUtil.requestByPost
 * returns the raw JSON reply unparsed, except for captcha, which returns the response as a stream.
 * Most calls carry the session id under "sesid". login first calls logon to get a fresh session
 * and only then posts the credentials with it. No state is shared between calls besides the static
 * base URL.
 */
package com.torsatra.util;

import android.content.Context;

import com.torsatra.bean.LogonModel;
import com.torsatra.data.PreferencesUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetUtil {

	/**
	 * Read once when the class loads, from the system property torsatra.url, with a fallback
	 * default; setting the property later has no effect. Every endpoint path starts with "/", so a
	 * base value ending in a slash would produce a double slash.
	 */
	public static final String url=System.getProperty("torsatra.url", "http://www.quizapp.example");
	/**
	 * Builds its fields from ToolsUtil.getPublicParams instead of a new list and sends no session
	 * id. The reply is the JSON that login parses with ParserJson.logonParser to get a session.
	 */
	public static String logon(Context context) {
		ArrayList<NameValuePair> params=ToolsUtil.getPublicParams(context);
		String json = HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=logon", params);
		return json;
	}
	
	/**
	 * 用户注册
	 */
	public static String reg(Context context, String email, String uname,
			String pwd, String authcode) {
		// The password is sent twice, as "pwd" and "repwd", so the server's confirmation field
		// always matches.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("uname", uname));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("repwd", pwd));
		params.add(new BasicNameValuePair("authcode", authcode));
		// Unlike most methods here, the session id is read from PreferencesUtil rather than passed
		// in, so it is whatever session was last stored there.
		params.add(new BasicNameValuePair("sesid", PreferencesUtil.getSesid(context)));
		String json = HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=reg", params);
		return json;
	}

	/**
	 * 用户登陆
	 */
	public static String login(Context context, String email, String pwd, double lng, double lat) {
		// Two requests in sequence: logon must succeed before the login post is made, because the
		// login post needs the session id that logon returns.
		String fromJson = null;
		// 先获取SESSIOn
		String logonJson=logon(context);
		LogonModel logonModel = ParserJson.logonParser(logonJson);
		// Success means a parsed model whose errcode is exactly "0". An unparseable reply (null
		// model) or any other code skips the login request.
		if (logonModel!=null&&"0".equals(logonModel.getErrcode())) {
			ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("pwd", pwd));
			// Uses the session id from this logon reply, not the stored one; nothing in this
			// method saves it.
			params.add(new BasicNameValuePair("sesid", logonModel.getSesid()));
			// Double.toString formatting applies, so 116.4 becomes "116.4" but 0.0001 becomes
			// "1.0E-4" in scientific notation.
			params.add(new BasicNameValuePair("lng", String.valueOf(lng)));
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			fromJson = HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=login", params);
		}else {
			// On failure the logon reply is returned unchanged, so the caller reads the error from
			// logon's JSON shape rather than login's.
			fromJson=logonJson;
		}
		return fromJson;
	}
	
	/**
	 * 获取验证码图片
	 */
	public static InputStream captcha(Context context, String sesid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		// Posts to a separate script outside index.php. The stream is handed to the caller, which
		// reads the image from it.
		InputStream is = HttpUtil.requestByPostToIs(context, url+"/public/captcha.php", params);
		return is;
	}

	/**
	 * 忘记密码
	 */
	public static String forget(Context context, String sesid, String email, String type) {
		// The session id and email are sent together with "type", which the caller supplies as-is.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("type", type));
		String json = HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=forget", params);
		return json;
	}

	/**
	 * 题库列表
	 */
	public static String itembank(Context context, String rank, String category, String sesid, String lid) {
		// Shares its act with the six-argument overload below but omits "year" and "type". The
		// server receives only rank, category and the paging value.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("rank", rank));
		params.add(new BasicNameValuePair("category", category));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("lid", lid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=itembank", params);
		return json;
	}

	/**
	 * 阶段表列表
	 */
	public static String stagelist(Context context, String ib_id, String sesid, String lid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ib_id", ib_id));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("lid", lid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=stagelist", params);
		return json;
	}

	/**
	 * 阶段练习题
	 */
	public static String exercises(Context context, String state_id, String ib_id, String sesid, String lid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		// The parameter named state_id is sent under the key "stage_id", so the value the caller
		// passes must be a stage id.
		params.add(new BasicNameValuePair("stage_id", state_id));
		params.add(new BasicNameValuePair("ib_id", ib_id));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("lid", lid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=exercises", params);
		return json;
	}

	/**
	 * 题库列表
	 */
	public static String itembank(Context context, String year, String rank, String category, String type, String sesid,
			String lid) {
		// Same endpoint as the four-argument itembank, with "year" and "type" added ahead of the
		// shared fields.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("year", year));
		params.add(new BasicNameValuePair("rank", rank));
		params.add(new BasicNameValuePair("category", category));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("lid", lid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=itembank", params);
		return json;
	}

	/**
	 * 真题列表
	 */
	public static String zhenti(Context context, String ib_id, String sesid, String lid) {
		// Same field set as stagelist (ib_id, sesid, lid) but a different act.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ib_id", ib_id));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("lid", lid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=zhenti", params);
		return json;
	}

	/**
	 * 提交答案
	 */
	public static String subresault(Context context, String data, String sesid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		// The answers go up as one opaque string field, so the caller must serialize them before
		// calling.
		params.add(new BasicNameValuePair("data", data));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=subresault", params);
		return json;
	}

	/**
	 * 考试时作答模式启动接口 
	 */
	public static String ansrstart(Context context, String sesid) {
		// Only the session id is posted; ansrstop below posts the same single field to the
		// matching stop action.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=ansrstart", params);
		return json;
	}

	/**
	 * 考试时作答模式停止接口
	 */
	public static String ansrstop(Context context, String sesid) {
		// Counterpart to ansrstart, carrying nothing but the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=ansrstop", params);
		return json;
	}

	/**
	 * 取错题
	 */
	public static String yicuo(Context context, String sesid, String ib_id) {
		// The signature takes sesid before ib_id, the reverse of most methods here. Callers must
		// pass arguments in this order, because both are Strings and a swap would not be caught at
		// compile time.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ib_id", ib_id));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=nurse&act=yicuo", params);
		return json;
	}

	/**
	 * 获取聊天好友信息
	 */
	public static String chatfrd(Context context, String sesid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		// First of the calls routed to the "friend" module; only the act value differs between
		// them.
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=chatfrd", params);
		return json;
	}

	/**
	 * 清除聊天记录
	 */
	public static String chatclear(Context context, String sesid) {
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=chatclear", params);
		return json;
	}

	/**
	 * 聊天记录
	 */
	public static String chatlog(Context context, String lid, String sesid, String ping) {
		// "ping" is forwarded unchanged alongside the paging value lid.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		params.add(new BasicNameValuePair("ping", ping));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=chatlog", params);
		return json;
	}

	/**
	 * 发表说说
	 */
	public static String say(Context context, String uid, String say, String sesid) {
		// Sends the user id explicitly in addition to the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("say", say));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=say", params);
		return json;
	}

	/**
	 * 获取与好友的聊天信息
	 */
	public static String chatting(Context context, String fid, String lid, String sesid) {
		// "fid" selects the other party and "lid" is passed for paging, as in chatlog.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=chatting", params);
		return json;
	}

	/**
	 * 群组列表
	 */
	public static String grplst(Context context, String sesid) {
		// Posts only the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=grplst", params);
		return json;
	}

	/**
	 * 创建群组
	 */
	public static String grpadd(Context context, String name, String sesid) {
		// The group name is sent as given; nothing here checks it for emptiness.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=grpadd", params);
		return json;
	}
	/**
	 * 好友名单
	 */
	public static String grpfrds(Context context, String gid, String lid, String sesid) {
		// "gid" selects the group whose members are listed.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gid", gid));
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=grpfrds", params);
		return json;
	}

	/**
	 * 分享列表
	 */
	public static String share(Context context, String lid, String sesid) {
		// Paged by "lid" like myshare and invitenum, which differ only in act.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=share", params);
		return json;
	}

	/**
	 * 我的资料
	 */
	public static String myinfo(Context context, String sesid) {
		// Posts only the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=myinfo", params);
		return json;
	}

	/**
	 * 修改资料
	 */
	public static String upmyinfo(Context context, String uname, String hosp, String sex, String sign, String sesid,byte[] photo) {
		// The sex field is mapped from display text to a code: exactly "男" gives "1". Anything
		// else, including null or another string, gives "0".
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uname", uname));
		if("男".equals(sex)){
			params.add(new BasicNameValuePair("sex","1"));
		}else{
			params.add(new BasicNameValuePair("sex","0"));
		}
		
		params.add(new BasicNameValuePair("hosp", hosp));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("sesid", sesid));
		// The photo bytes go under the field name "Filedata" through the requestByPost overload
		// that takes a byte map. The text fields travel in the same request.
		HashMap<String, byte[]> dataMap=new HashMap<String, byte[]>();
		dataMap.put("Filedata", photo);
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=upmyinfo", params,dataMap);
		return json;
	}
	
	/**
	 * 发布带图片的分享
	 */
	public static String doshare(Context context, String text, String sesid,byte[] photo) {
		// Uses the same text-plus-file request shape as upmyinfo, with the image under "Filedata".
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("sesid", sesid));
		HashMap<String, byte[]> dataMap=new HashMap<String, byte[]>();
		dataMap.put("Filedata", photo);
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=doshare", params,dataMap);
		return json;
	}

	/**
	 * 评论
	 */
	public static String cmt(Context context, String sid, String text, String sesid) {
		// "sid" identifies the item being commented on.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=cmt", params);
		return json;
	}

	/**
	 * 我的分享
	 */
	public static String myshare(Context context, String lid, String sesid) {
		// Same fields as share, different act.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=myshare", params);
		return json;
	}

	/**
	 * 邀请次数
	 */
	public static String invitenum(Context context, String lid, String sesid) {
		// Same fields as share, different act.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=friend&act=invitenum", params);
		return json;
	}
	
	/**
	 * 快速阅读列表
	 */
	public static String infolist(Context context, String lid, String sesid) {
		// First of the calls routed to the "extend" module.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=infolist", params);
		return json;
	}

	/**
	 * 快速阅读章节
	 */
	public static String info(Context context, String id, String sesid) {
		// "id" selects a single entry from the list returned by infolist.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=info", params);
		return json;
	}

	/**
	 * 收藏列表
	 */
	public static String favlist(Context context, String lid, String sesid) {
		// Paged by "lid" with the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lid", lid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=favlist", params);
		return json;
	}

	/**
	 * 意见反馈
	 */
	public static String feedback(Context context, String contact, String content, String sesid) {
		// Contact and content are forwarded unvalidated.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("contact", contact));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=feedback", params);
		return json;
	}

	/**
	 * 版本更新
	 */
	public static String checkver(Context context, String ver) {
		// Sends only the version string, with no session id, so it can be called before logon.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", ver));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=checkver", params);
		return json;
	}

	/**
	 * 广告列表
	 */
	public static String ads(Context context) {
		// Empty field list: the request carries no session and no parameters.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=ads", params);
		return json;
	}

	/**
	 * 请求人员列表
	 */
	public static String findpeolist(Context context, String sesid) {
		// Posts only the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=findpeolist", params);
		return json;
	}

	/**
	 * 周围用户列表
	 */
	public static String myfindlist(Context context, double lon, double lat, String sesid) {
		// The coordinates go under the keys "lng" and "lat", matching login. Concatenating with ""
		// gives the same text as String.valueOf, so the scientific-notation case applies here too.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lng", lon+""));
		params.add(new BasicNameValuePair("lat", lat+""));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=myfindlist", params);
		return json;
	}

	/**
	 * 互相加好友
	 */
	public static String invitefrd(Context context, String fid, String sesid) {
		// Friend invitations live in the "extend" module, not "friend", so the two must not be
		// confused when editing URLs.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=invitefrd", params);
		return json;
	}

	/**
	 * 同意互相加好友
	 */
	public static String agreefrd(Context context, String fid, String sesid) {
		// Accepts an invitation from the user "fid"; the request has the same shape as invitefrd.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=agreefrd", params);
		return json;
	}

	/**
	 * 发送消息
	 */
	public static String sendchat(Context context, String fid, String text, String sesid) {
		// Sending a message also goes through "extend", while reading chats uses the "friend"
		// module.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=sendchat", params);
		return json;
	}
	
	/**
	 * 考试时间
	 */
	public static String examdate(Context context, String sesid) {
		// Posts only the session id.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sesid", sesid));
		String json=HttpUtil.requestByPost(context, url+"/index.php?app=api&mod=extend&act=examdate", params);
		return json;
	}
}
