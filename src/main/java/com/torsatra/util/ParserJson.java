/*
 * Turns server response strings into bean objects, with one static parser for each kind of
 * response. Each parser builds a fresh JSONObject and copies the top-level status fields (errcode,
 * errinfo, and counts such as num or total) into its model. For list responses it returns early
 * when data (or question) is absent or JSON null; otherwise it builds an ArrayList of item models
 * in array order and attaches it. Fields read with a bare getString or getInt are required: if one
 * is missing, the exception is caught and the whole result becomes null, so callers receive either
 * a model or null. invitenumParser is the only parser that returns an int and writes to
 * PreferencesUtil; infoParser simply delegates to infolistParser.
 */
package com.torsatra.util;

import android.content.Context;
import android.util.Log;

import com.torsatra.bean.AdsModel;
import com.torsatra.bean.BaseModel;
import com.torsatra.bean.ChatfrdModel;
import com.torsatra.bean.ChatlogModel;
import com.torsatra.bean.CheckverModel;
import com.torsatra.bean.ExercisesModel;
import com.torsatra.bean.GrpaddModel;
import com.torsatra.bean.GrplstModel;
import com.torsatra.bean.InfolistModel;
import com.torsatra.bean.ItembankModel;
import com.torsatra.bean.LoginModel;
import com.torsatra.bean.LogonModel;
import com.torsatra.bean.MyinfoModel;
import com.torsatra.bean.SayModel;
import com.torsatra.bean.ShareModel;
import com.torsatra.bean.StagelistModel;
import com.torsatra.bean.TimeModel;
import com.torsatra.bean.UpdateModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ChatModel;
import com.torsatra.model.GrpModel;
import com.torsatra.model.GuankaModel;
import com.torsatra.model.TikuModel;
import com.torsatra.model.TimuModel;
import com.torsatra.model.UserModel;
import com.torsatra.model.ZixunModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回数据的工具类
 */
public class ParserJson {
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_ERROR = 1;

	/**
	 * Both errcode and errinfo are optional here, so input "{}" yields a BaseModel with neither
	 * field set. Text that is not a JSON object makes the JSONObject constructor throw, which
	 * returns null.
	 */
	public static BaseModel baseParser(String json) {
		Log.i("TAG", "baseParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		BaseModel bModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			bModel = new BaseModel();
			if(jsonObject.has("errcode")){
				bModel.setErrcode(jsonObject.getString("errcode"));
			}		
			if(jsonObject.has("errinfo")){
				bModel.setErrinfo(jsonObject.getString("errinfo"));
			}			

		} catch (Exception ex) {
			ex.printStackTrace();
			bModel = null;
		}

		return bModel;
	}
	
	/**
	 * errcode and sesid are both required. A reply such as {"errcode":"1","errinfo":"x"} with no
	 * sesid throws at the sesid read and returns null, not a model that carries errinfo.
	 */
	public static LogonModel logonParser(String json) {
		// the response carries the session id, so only its size is logged
		Log.i("TAG", "logonParser:"+(json == null ? 0 : json.length()));
		if (json == null || "".equals(json)) {
			return null;
		}
		LogonModel model = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			model = new LogonModel();
			
			model.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				model.setErrinfo(jsonObject.getString("errinfo"));
			}		
			model.setSesid(jsonObject.getString("sesid"));		

		} catch (Exception ex) {
			ex.printStackTrace();
			model = null;
		}

		return model;
	}
	
	/**
	 * errcode and uid are required at the top level, while sesid and state are optional. Profile
	 * fields come from the objects in the data array.
	 */
	public static LoginModel loginParser(String json) {
		// the response carries the session id, so only its size is logged
		Log.i("TAG", "loginParser:"+(json == null ? 0 : json.length()));
		if (json == null || "".equals(json)) {
			return null;
		}
		LoginModel lModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			lModel = new LoginModel();
			
			lModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				lModel.setErrinfo(jsonObject.getString("errinfo"));
			}		
			lModel.setUid(jsonObject.getString("uid"));
		
			if(jsonObject.has("sesid")){
				lModel.setSesid(jsonObject.getString("sesid"));
			}	
			
			if(jsonObject.has("state")){
				lModel.setState(jsonObject.getString("state"));
			}				
			// Returning here keeps the header fields already set, so a login reply without profile
			// data still produces a usable model.
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return lModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// Every element writes into the same lModel, so a later element overrides an earlier
			// one. For example, data [{"uname":"a"},{"uname":"b"}] leaves uname "b".
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				if(dataObject.has("avatar")){
					lModel.setAvatar(dataObject.getString("avatar"));
				}	
							
				if(dataObject.has("uname")){
					lModel.setUname(dataObject.getString("uname"));
				}	
							
				if(dataObject.has("sex")){
					lModel.setSex(dataObject.getString("sex"));
				}	
											
				if(dataObject.has("hosp")){
					lModel.setHosp(dataObject.getString("hosp"));
				}	
									
				// Unlike the other profile fields, sign also gets an isNull check, so an explicit
				// JSON null is not stored as sign.
				if(dataObject.has("sign")&&!dataObject.isNull("sign")){
					lModel.setSign(dataObject.getString("sign"));
				}	
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
			lModel = null;
		}

		return lModel;
	}
	
	/**
	 * Reads a question-bank list. errcode and num are required, errinfo is optional, and each data
	 * entry becomes a TikuModel.
	 */
	public static ItembankModel itembankParser(String json) {
		Log.i("TAG", "itembankParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		ItembankModel iModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			iModel = new ItembankModel();
			
			iModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				iModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			
			// getInt throws when num is missing or not numeric, and that makes the whole result
			// null.
			iModel.setNum(jsonObject.getInt("num"));
			
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return iModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<TikuModel> iModels = new ArrayList<TikuModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				TikuModel tModel = new TikuModel();
				// ib_id and ib_title are required for every entry. One entry without them nulls
				// the whole result instead of being skipped. type stays optional.
				tModel.setIb_id(dataObject.getString("ib_id"));
				tModel.setIb_title(dataObject.getString("ib_title"));
				if(dataObject.has("type")){
					tModel.setType(dataObject.getString("type"));
				}
				
				iModels.add(tModel);
			}
			
			iModel.setData(iModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			iModel = null;
		}

		return iModel;
	}
	
	/**
	 * Reads a stage list. errcode and total are required. Each data entry needs stage_id and an
	 * integer q_num to become a GuankaModel.
	 */
	public static StagelistModel stagelistParser(String json) {
		Log.i("TAG", "stagelistParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		StagelistModel sModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			sModel = new StagelistModel();
			
			sModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				sModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			
			sModel.setTotal(jsonObject.getInt("total"));
			
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return sModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<GuankaModel> sModels = new ArrayList<GuankaModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				GuankaModel gModel = new GuankaModel();
				gModel.setStage_id(dataObject.getString("stage_id"));
				gModel.setQ_num(dataObject.getInt("q_num"));
			
				sModels.add(gModel);
			}
			
			sModel.setData(sModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			sModel = null;
		}

		return sModel;
	}

	/**
	 * Reads an exercise set. Questions arrive in the question array, and their shared stems arrive
	 * separately in tigan, linked by eqt_id.
	 */
	public static ExercisesModel exercisesParser(String json) {
		Log.i("TAG", "exercisesParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		ExercisesModel eModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			eModel = new ExercisesModel();
			
			eModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				eModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			
			if(jsonObject.has("total")){
				eModel.setTotal(jsonObject.getInt("total"));
			}	
		
			// The stem map is filled before any question is read, because each question resolves
			// its theme through it. If an eqt_id repeats, the later entry replaces the earlier one
			// in the map.
			HashMap<String, String> tigan_map = new HashMap<String, String>();
			if(jsonObject.has("tigan")&&!jsonObject.isNull("tigan")){			
				JSONArray tigan_Array = jsonObject.getJSONArray("tigan");
				for (int i =0;i<tigan_Array.length();i++){
					JSONObject tigan_object = tigan_Array.getJSONObject(i);
					String key = tigan_object.getString("eqt_id");
					String value = tigan_object.getString("eqt_theme");
					tigan_map.put(key, value);
				}
			}
			
			// When question is missing, the stem map built above is dropped and only the header
			// fields are returned.
			if(!jsonObject.has("question")||jsonObject.isNull("question")){			
				return eModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("question");
			
			ArrayList<TimuModel> eModels = new ArrayList<TimuModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				TimuModel tModel = new TimuModel();
				
				tModel.setEq_id(dataObject.getString("eq_id"));
				String eqt_id = dataObject.getString("eqt_id");			
				// HashMap.get returns null for an unknown key. A question with eqt_id "7" gets the
				// theme stored for "7", and one whose eqt_id is absent from tigan gets a null
				// theme.
				tModel.setEqt_theme(tigan_map.get(eqt_id));
				tModel.setEq_question(dataObject.getString("eq_question"));
				// Options A through E are all required, so a question carrying fewer than five
				// options makes the whole parse return null. result and explain are optional.
				tModel.setA(dataObject.getString("A"));
				tModel.setB(dataObject.getString("B"));
				tModel.setC(dataObject.getString("C"));
				tModel.setD(dataObject.getString("D"));
				tModel.setE(dataObject.getString("E"));
				if(dataObject.has("result")){
					tModel.setResult(dataObject.getString("result"));
				}
				if(dataObject.has("explain")){
					tModel.setExplain(dataObject.getString("explain"));
				}
				
				eModels.add(tModel);
				
			}
			
			eModel.setQuestion(eModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			eModel = null;
		}

		return eModel;
	}

	/**
	 * Reads a friend list. Here total is optional, unlike stagelistParser. uname and uid are
	 * required for each entry, and every other field is copied only when present.
	 */
	public static ChatfrdModel chatfrdParser(String json) {
		Log.i("TAG", "chatfrdParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		ChatfrdModel cModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			cModel = new ChatfrdModel();
			
			cModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				cModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			if(jsonObject.has("total")){
				cModel.setTotal(jsonObject.getInt("total"));
			}	
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return cModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<ChatModel> cModels = new ArrayList<ChatModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				ChatModel chatModel = new ChatModel();
				if(dataObject.has("lib")){
					chatModel.setLid(dataObject.getString("lib"));
				}	
				
				chatModel.setUname(dataObject.getString("uname"));
				chatModel.setUid(dataObject.getString("uid"));
						
				if(dataObject.has("avatar")){
					chatModel.setAvatar(dataObject.getString("avatar"));
				}		
				// The server's qianming field is stored as sign. The isNull check keeps an
				// explicit JSON null out of it.
				if(dataObject.has("qianming") && !dataObject.isNull("qianming")){
					chatModel.setSign(dataObject.getString("qianming"));
				}		
				if(dataObject.has("sex")){
					chatModel.setSex(dataObject.getString("sex"));
				}	
				if(dataObject.has("hosp")){
					chatModel.setHosp(dataObject.getString("hosp"));
				}	
				if(dataObject.has("email")){
					chatModel.setEmail(dataObject.getString("email"));
				}	
				if(dataObject.has("text")){
					chatModel.setText(dataObject.getString("text"));
				}	
				if(dataObject.has("image")){
					chatModel.setImage(dataObject.getString("image"));
				}	
				if(dataObject.has("num")){
					chatModel.setNum(dataObject.getString("num"));
				}	
					
				cModels.add(chatModel);
				
			}
			
			cModel.setData(cModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			cModel = null;
		}

		return cModel;
	}
	
	/**
	 * Reads chat messages. errcode and num are required.
	 */
	public static ChatlogModel chatlogParser(String json) {
		Log.i("TAG", "chatlogParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		ChatlogModel cModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			cModel = new ChatlogModel();
			
			cModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				cModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			cModel.setNum(jsonObject.getInt("num"));
				
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return cModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<ChatModel> cModels = new ArrayList<ChatModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				ChatModel chatModel = new ChatModel();
				if(dataObject.has("uid")){
					chatModel.setUid(dataObject.getString("uid"));
				}	
				if(dataObject.has("lid")){
					chatModel.setLid(dataObject.getString("lid"));
				}	
				// Both lid and id feed setLid. Because id is read second, an entry that has both
				// ends up with the id value.
				if(dataObject.has("id")){
					chatModel.setLid(dataObject.getString("id"));
				}	
				// text and time are required for each message. The remaining message fields are
				// optional.
				chatModel.setText(dataObject.getString("text"));
				chatModel.setTime(dataObject.getString("time"));
						
				if(dataObject.has("avatar")){
					chatModel.setAvatar(dataObject.getString("avatar"));
				}		
				if(dataObject.has("uname")){
					chatModel.setUname(dataObject.getString("uname"));
				}		
			
					
				cModels.add(chatModel);
				
			}
			
			cModel.setData(cModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			cModel = null;
		}

		return cModel;
	}
	
	/**
	 * A reply to posting a message carries only a status and an optional lid, so no list is built.
	 */
	public static SayModel sayParser(String json) {
		Log.i("TAG", "sayParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		SayModel sModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			sModel = new SayModel();
			
			sModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				sModel.setErrinfo(jsonObject.getString("errinfo"));
			}		
			if(jsonObject.has("lid")){
				sModel.setLid(jsonObject.getString("lid"));
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			sModel = null;
		}

		return sModel;
	}
	
	/**
	 * Reads a group list. No errinfo is read here. errcode and num are required, and each group
	 * needs gid, name and f_num, with f_num kept as a string.
	 */
	public static GrplstModel grplstParser(String json) {
		Log.i("TAG", "grplstParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		GrplstModel gModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			gModel = new GrplstModel();
			
			gModel.setErrcode(jsonObject.getString("errcode"));
			
			gModel.setNum(jsonObject.getInt("num"));
				
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return gModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<GrpModel> gModels = new ArrayList<GrpModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				GrpModel grpModel = new GrpModel();
				
				grpModel.setGid(dataObject.getString("gid"));
				grpModel.setName(dataObject.getString("name"));
				grpModel.setF_num(dataObject.getString("f_num"));
							
				gModels.add(grpModel);
				
			}
			
			gModel.setData(gModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			gModel = null;
		}

		return gModel;
	}
	
	/**
	 * gid is required, so a reply without it, including an error reply, parses to null.
	 */
	public static GrpaddModel grpaddParser(String json) {
		Log.i("TAG", "grpaddParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		GrpaddModel gModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			gModel = new GrpaddModel();
			
			gModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				gModel.setErrinfo(jsonObject.getString("errinfo"));
			}		
			gModel.setGid(jsonObject.getString("gid"));

		} catch (Exception ex) {
			ex.printStackTrace();
			gModel = null;
		}

		return gModel;
	}
	
	/**
	 * Reads shared posts, each with an optional nested comment list. num and page are optional.
	 */
	public static ShareModel shareParser(String json) {
		Log.i("TAG", "shareParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		ShareModel sModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			sModel = new ShareModel();
			
			sModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				sModel.setErrinfo(jsonObject.getString("errinfo"));
			}		
			if(jsonObject.has("num")){
				sModel.setNum(jsonObject.getInt("num"));
			}			
			if(jsonObject.has("page")){
				sModel.setPage(jsonObject.getInt("page"));
			}
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return sModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<ChatModel> sModels = new ArrayList<ChatModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				ChatModel chatModel = new ChatModel();
				
				// Every post field, including the integer cmt_num, is required. A single
				// incomplete post therefore nulls the whole page.
				chatModel.setLid(dataObject.getString("lid"));
				chatModel.setUid(dataObject.getString("uid"));
						
				chatModel.setAvatar(dataObject.getString("avatar"));
						
				chatModel.setUname(dataObject.getString("uname"));
					
				chatModel.setImage(dataObject.getString("image"));
					
				chatModel.setText(dataObject.getString("text"));
						
				chatModel.setTime(dataObject.getString("time"));
				
				chatModel.setCmt_num(dataObject.getInt("cmt_num"));
				
				// The post must be added before continue, otherwise posts without comments would
				// be lost. On this path setCmt is never called.
				if(!dataObject.has("cmt")||dataObject.isNull("cmt")){			
					sModels.add(chatModel);
					continue;
				}
				JSONArray cmtArray = dataObject.getJSONArray("cmt");
				
				ArrayList<ChatModel> cModels = new ArrayList<ChatModel>();
				
				// Each comment keeps only uid, uname and text, all required. Comments keep their
				// array order.
				for (int j = 0;j < cmtArray.length();j ++){
					JSONObject cmtObject = cmtArray.getJSONObject(j);
					
					ChatModel cModel = new ChatModel();
					
					cModel.setUid(cmtObject.getString("uid"));
					cModel.setUname(cmtObject.getString("uname"));
					cModel.setText(cmtObject.getString("text"));
					
					cModels.add(cModel);
				}
				
				chatModel.setCmt(cModels);
			
				sModels.add(chatModel);
			}
			
			sModel.setData(sModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			sModel = null;
		}

		return sModel;
	}
	
	/**
	 * Reads the user's own profile as a list of UserModel. Every field except sign is required.
	 */
	public static MyinfoModel myinfoParser(String json) {
		Log.i("TAG", "myinfoParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		MyinfoModel mModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			mModel = new MyinfoModel();
			
			mModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				mModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return mModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<UserModel> mModels = new ArrayList<UserModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
						
				UserModel uModel = new UserModel();
				uModel.setUid(dataObject.getString("uid"));
				uModel.setAvatar(dataObject.getString("avatar"));
				uModel.setUname(dataObject.getString("uname"));
				uModel.setSex(dataObject.getString("sex"));
				uModel.setHosp(dataObject.getString("hosp"));
				// isNull is true both for a missing key and for an explicit JSON null, so this
				// single check covers both cases for sign.
				if(!dataObject.isNull("sign")){
					uModel.setSign(dataObject.getString("sign"));
				}

				mModels.add(uModel);
				
			}
			
			mModel.setData(mModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			mModel = null;
		}

		return mModel;
	}
	
	/**
	 * A profile-update reply: errcode is required, and avatar is present only when the update
	 * returned a new one.
	 */
	public static UpdateModel upmyinfoParser(String json) {
		Log.i("TAG", "upmyinfoParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		UpdateModel uModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			uModel = new UpdateModel();
			
			uModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				uModel.setErrinfo(jsonObject.getString("errinfo"));
			}		
			if(jsonObject.has("avatar")){
				uModel.setAvatar(jsonObject.getString("avatar"));
			}	

		} catch (Exception ex) {
			ex.printStackTrace();
			uModel = null;
		}

		return uModel;
	}
	
	/**
	 * Returns the invitation count rather than a model, and 0 for null or empty input. When the
	 * count is positive, it also stores maxlid through PreferencesUtil under the current user's
	 * uid.
	 */
	public static int invitenumParser(Context mContext,String json) {
		Log.i("TAG", "invitenumParser:"+json);
		if (json == null || "".equals(json)) {
			return 0;
		}
		int invite_num = 0;
		try {

			JSONObject jsonObject = new JSONObject(json);
						
			if(jsonObject.has("num")){
				invite_num = jsonObject.getInt("num");
				// Example: {"num":2,"maxlid":"57"} stores "57" for the current uid and returns 2.
				// {"num":0,"maxlid":"57"} stores nothing and returns 0.
				if(invite_num>0&&jsonObject.has("maxlid")){
					PreferencesUtil.setInvitenum(mContext, PreferencesUtil.getUid(mContext), jsonObject.getString("maxlid"));				
				}
			}	

		} catch (Exception ex) {
			// invite_num is not reset here, so if the maxlid write throws after num was read, the
			// count already parsed is still returned.
			ex.printStackTrace();
		}

		return invite_num;
	}
	
	/**
	 * Reads an article list. num is optional. Each article needs id and title, and text is copied
	 * only when present.
	 */
	public static InfolistModel infolistParser(String json) {
		Log.i("TAG", "infolistParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		InfolistModel iModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			iModel = new InfolistModel();
			
			iModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				iModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			if(jsonObject.has("num")){
				iModel.setNum(jsonObject.getInt("num"));
			}	
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return iModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<ZixunModel> zModels = new ArrayList<ZixunModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				ZixunModel zModel = new ZixunModel();
				
				zModel.setId(dataObject.getString("id"));
				zModel.setTitle(dataObject.getString("title"));
				if(dataObject.has("text")){
					zModel.setText(dataObject.getString("text"));
				}
				
				zModels.add(zModel);
				
			}
			
			iModel.setData(zModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			iModel = null;
		}

		return iModel;
	}
	
	/**
	 * 考情速递文章：info answers in infolist's shape, with the one article in data.
	 */
	public static InfolistModel infoParser(String json) {
		Log.i("TAG", "infoParser:"+json);
		// The single-article reply has the same shape as the list reply, so the same parser builds
		// it.
		return infolistParser(json);
	}
	
	/**
	 * Reads a version check. url and ver are both required, so a reply missing either one parses
	 * to null.
	 */
	public static CheckverModel checkverParser(String json) {
		Log.i("TAG", "checkverParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		CheckverModel cModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			cModel = new CheckverModel();
			
			cModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				cModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
		
			cModel.setUrl(jsonObject.getString("url"));
			cModel.setVer(jsonObject.getString("ver"));
		} catch (Exception ex) {
			ex.printStackTrace();
			cModel = null;
		}

		return cModel;
	}
	
	/**
	 * image is required, so an ad reply without it returns null.
	 */
	public static AdsModel adsParser(String json) {
		Log.i("TAG", "adsParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		AdsModel aModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			aModel = new AdsModel();
			
			aModel.setErrcode(jsonObject.getString("id"));
			
			aModel.setImage(jsonObject.getString("image"));
	
		} catch (Exception ex) {
			ex.printStackTrace();
			aModel = null;
		}

		return aModel;
	}
	
	/**
	 * Reads a people search. num and fnum are kept as strings here, unlike the getInt counts in
	 * the other parsers. Each user needs uid, uname, avatar and info, and qianming becomes sign
	 * only when it is neither missing nor null.
	 */
	public static MyinfoModel findpeolistParser(String json) {
		Log.i("TAG", "findpeolistParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		MyinfoModel mModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			mModel = new MyinfoModel();
			
			mModel.setErrcode(jsonObject.getString("errcode"));
			
			if(jsonObject.has("errinfo")){
				mModel.setErrinfo(jsonObject.getString("errinfo"));
			}	
			if(jsonObject.has("num")){
				mModel.setNum(jsonObject.getString("num"));
			}	
			
			if(jsonObject.has("fnum")){
				mModel.setFnum(jsonObject.getString("fnum"));
			}	
			
			if(!jsonObject.has("data")||jsonObject.isNull("data")){			
				return mModel;
			}
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			ArrayList<UserModel> uModels = new ArrayList<UserModel>();
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				
				UserModel uModel = new UserModel();
				
				uModel.setUid(dataObject.getString("uid"));
				uModel.setUname(dataObject.getString("uname"));
				uModel.setAvatar(dataObject.getString("avatar"));
				if(!dataObject.isNull("qianming")){
					uModel.setSign(dataObject.getString("qianming"));
				}
			
				uModel.setInfo(dataObject.getString("info"));
			
				uModels.add(uModel);
				
			}
			
			mModel.setData(uModels);

		} catch (Exception ex) {
			ex.printStackTrace();
			mModel = null;
		}

		return mModel;
	}
	
	/**
	 * Reads the exam date. date is required and kept as the server's string, without parsing it
	 * into a date type.
	 */
	public static TimeModel examdateParser(String json) {
		Log.i("TAG", "examdateParser:"+json);
		if (json == null || "".equals(json)) {
			return null;
		}
		TimeModel tModel = null;
		try {

			JSONObject jsonObject = new JSONObject(json);
			
			tModel = new TimeModel();
			
			tModel.setErrcode(jsonObject.getString("errcode"));
			if(jsonObject.has("errinfo")){
				tModel.setErrinfo(jsonObject.getString("errinfo"));
			}
			tModel.setDate(jsonObject.getString("date"));
		
		} catch (Exception ex) {
			ex.printStackTrace();
			tModel = null;
		}

		return tModel;
	}
}
