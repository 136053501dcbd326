/*
 * Exercises the member screens as a user would, using Robolectric's recorded intents to play the
 * other screens and the device apps: answer replays a result to the screen's last request, write
 * fakes a camera or crop app writing to its EXTRA_OUTPUT, and pickOrg and pickPhoto chain these
 * into whole pickers. After each save, the test reads the record back through HttpUtils from the
 * stub API and compares fields joined with "|". Several tests change the static Constants.baseUrl
 * to make replies fail, and reject records by posting to the edit endpoints before reopening a
 * form.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PickerProxyActivity;

import com.dormeza.shopapp.activity.FpdxActivity;
import com.dormeza.shopapp.activity.FpgbActivity;
import com.dormeza.shopapp.activity.GyActivity;
import com.dormeza.shopapp.activity.GyFavoriteActivity;
import com.dormeza.shopapp.activity.MygyxxActivity;
import com.dormeza.shopapp.activity.MzzyActivity;
import com.dormeza.shopapp.activity.SelectOrgActivity;
import com.dormeza.shopapp.model.PrOrg;
import com.dormeza.shopapp.model.Region;
import com.dormeza.shopapp.utils.DateUtils;
import com.dormeza.shopapp.utils.HttpUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My account, region and org pickers, the audit/family/leader forms, the charity menu. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

	/**
	 * Runs create, start and resume, so the screen's load requests are already sent when this
	 * returns; a null intent is allowed.
	 */
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** taps the row, then the picture dialog's item (0 album, 1 camera) */
	static void choosePicture(Activity a, int item) {
		a.findViewById(R.id.per_layout).performClick();
		// Clicks the item inside the most recent AlertDialog, so the row click must open that
		// dialog first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Four arbitrary bytes in a temp file, enough for a pick or upload to find a real file; the
	 * content is never read back.
	 */
	static File picture() throws Exception {
		File f = File.createTempFile("pick", ".png");
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4 });
		return f;
	}

	/** the device's app answers the screen's last request */
	static Intent answer(Activity a, Intent result) {
		// getNextStartedActivity consumes the request, so each answer matches one started intent
		// in order.
		Intent request = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	/** the camera or crop app writes where it was told, then answers */
	static Intent write(Activity a) throws Exception {
		// Peeks rather than consumes, so the following answer still finds the same request to
		// reply to.
		Uri out = shadowOf(a).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), new byte[] { 5, 6 });
		return answer(a, new Intent());
	}

	static void tap(ListView list, int position) {
		// Passes a null view; the screens' item listeners act on the position only.
		list.performItemClick(null, position, 0);
	}

	static JSONObject view(String path) throws Exception {
		// Unwraps the "data" object of the API reply; getJSONObject throws if the reply has no
		// such key.
		return new JSONObject(HttpUtils.getJson(path)).getJSONObject("data");
	}

	static void saveAndWaitForToast(Activity a, String toast) throws Exception {
		// Clearing first matters: the same toast may already be showing from an earlier save, and
		// waitFor would then pass at once.
		ShadowToast.reset();
		a.findViewById(R.id.button).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myMaterLoadsPicksRegionAvatarBirthdayAndSaves() throws Exception {
		TestSupport.login();
		MyMaterActivity a = start(MyMaterActivity.class, null);
		TestSupport.waitFor(() -> text(a, R.id.nameText).equals("张三"));
		assertEquals("北京市北京市东城区", text(a, R.id.place_content));
		assertEquals("13800138000", text(a, R.id.phoneText));

		// region: province, its cities, their counties from the server
		a.findViewById(R.id.place_layout).performClick();
		// The region picker is started from the form's own intent, so whatever extras the form
		// passes reach it.
		SelectAddressActivity s = start(SelectAddressActivity.class, shadowOf(a).peekNextStartedActivity());
		int[] lists = { R.id.list_province, R.id.list_city, R.id.list_county };
		// Each level's list is shown and filled only after the one above is tapped and its
		// children load, hence the wait inside the loop.
		for (int lv = 0; lv < 3; lv++) {
			ListView list = (ListView) s.findViewById(lists[lv]);
			TestSupport.waitFor(() -> list.isShown() && list.getAdapter() != null);
			tap(list, lv == 0 ? 1 : 0); // 湖北省 宜昌市 夷陵区
		}
		assertTrue(s.isFinishing());
		Intent picked = shadowOf(s).getResultIntent();
		// Region id 7 is the county reached through positions 1, 0, 0 above, and it reappears in
		// the saved record below.
		assertEquals(7, ((Region) picked.getSerializableExtra("county")).getRegion_id().intValue());
		answer(a, picked);
		assertEquals("湖北省宜昌市夷陵区", text(a, R.id.place_content));

		// avatar: the device's gallery, then its crop app, through GalleryFinal
		choosePicture(a, 0);
		// GalleryFinal starts its proxy screen, which then asks the gallery and crop apps in turn;
		// answering the proxy plays both.
		PickerProxyActivity proxy = start(PickerProxyActivity.class, shadowOf(a).getNextStartedActivity());
		answer(proxy, new Intent().setData(Uri.fromFile(picture())));
		assertEquals("com.android.camera.action.CROP", write(proxy).getAction());
		assertTrue(proxy.isFinishing());

		a.findViewById(R.id.birth_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so updateDate(2000, 4, 6) picks 6 May, shown as "2000-5-6".
		date.updateDate(2000, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button posts its work to the main looper, which must run before the text
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000-5-6", text(a, R.id.birth_content));
		((Spinner) a.findViewById(R.id.sexSpinner)).setSelection(1);
		type(a, R.id.nameText, "张三丰");

		a.findViewById(R.id.button).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject m = view("/api/mobile/member!info.do");
		assertEquals("张三丰", m.getString("name"));
		// Spinner position 1 is stored as sex "0".
		assertEquals("0", m.getString("sex"));
		assertEquals(DateUtils.getDateline("2000-5-6"), m.getLong("birthday"));
		assertEquals("4|湖北省|5|宜昌市|7|夷陵区", m.getString("province_id") + "|" + m.getString("province") + "|"
				+ m.getString("city_id") + "|" + m.getString("city") + "|" + m.getString("region_id") + "|" + m.getString("region"));
		assertTrue(m.getString("face").startsWith(Constants.baseUrl + "/statics/attachment/face/"));
	}

	@Test
	public void myMaterKeepsTheServersAvatarAsAForm() throws Exception {
		TestSupport.login();
		// The face URL is read before the screen opens, so a save without a new pick must leave it
		// unchanged.
		String face = view("/api/mobile/member!info.do").getString("face");
		MyMaterActivity a = start(MyMaterActivity.class, null);
		TestSupport.waitFor(() -> text(a, R.id.nameText).equals("张三"));
		saveAndWaitForToast(a, "保存成功");
		assertTrue(a.isFinishing());
		assertEquals(face, view("/api/mobile/member!info.do").getString("face"));
	}

	@Test
	public void myMaterSaySoForEmptyNameNoPhoneMissingAvatarAndServerRefusal() throws Exception {
		// Without a login the form still validates locally; only the final save reaches the server
		// and is refused.
		TestSupport.servers(); // not logged in: the server refuses
		MyMaterActivity a = start(MyMaterActivity.class, null);
		saveAndWaitForToast(a, "真实姓名不能为空！");
		type(a, R.id.nameText, "王五");
		saveAndWaitForToast(a, "手机或固定电话必填一项！");
		type(a, R.id.fixedText, "010-12345678");
		choosePicture(a, 0); // the gallery is left without a pick
		PickerProxyActivity proxy = start(PickerProxyActivity.class, shadowOf(a).getNextStartedActivity());
		// A cancelled gallery result leaves the avatar unset, so the save stops at the avatar
		// check.
		shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		saveAndWaitForToast(a, "请上传头像信息！");

		choosePicture(a, 1);
		proxy = start(PickerProxyActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, write(proxy).getAction());
		// The first write answered the camera request; this one answers the crop request that
		// followed it.
		write(proxy); // crop
		saveAndWaitForToast(a, "您没有登录或登录已过期！");
		assertFalse(a.isFinishing());
	}

	/** album or camera, then the crop app hands back a bitmap */
	static void pickPhoto(Activity a, boolean camera) throws Exception {
		choosePicture(a, camera ? 1 : 0);
		Uri album = Uri.fromFile(picture());
		// A camera result carries no data, since the photo is already at the request's
		// EXTRA_OUTPUT; the album result carries the picked file's Uri.
		Intent request = answer(a, camera ? null : new Intent().setData(album));
		Intent crop = shadowOf(a).peekNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input is the camera's output Uri or the album Uri, whichever was picked.
		assertEquals(camera ? request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : album, crop.getData());
		answer(a, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// The cropped bitmap is written under faceformats on external storage, so at least one
		// file must be there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "faceformats").list().length > 0);
	}

	/** opens SelectOrgActivity from the form and taps the given names in turn */
	static void pickOrg(Activity a, String... names) throws Exception {
		a.findViewById(R.id.place_layout).performClick();
		SelectOrgActivity s = start(SelectOrgActivity.class, shadowOf(a).peekNextStartedActivity());
		ListView list = (ListView) s.findViewById(R.id.list_county);
		for (String name : names) {
			// Each tap loads the next level in the background, so every name is waited for before
			// it is tapped.
			TestSupport.waitFor(() -> indexOf(list, name) >= 0);
			tap(list, indexOf(list, name));
		}
		assertTrue(s.isFinishing());
		answer(a, shadowOf(s).getResultIntent());
	}

	/**
	 * Linear scan by PrOrg name; -1 when absent, which keeps waitFor polling.
	 */
	static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((PrOrg) list.getItemAtPosition(i)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void mzzyAddsWithFirstOrgTapThenEditsShowingRejectReason() throws Exception {
		TestSupport.login();
		MzzyActivity a = start(MzzyActivity.class, null);
		assertEquals("test", text(a, R.id.memberNameText));
		pickOrg(a, "宜昌市"); // orgLv 1: a parent returns at once
		assertEquals("宜昌市", text(a, R.id.place_content));
		pickPhoto(a, false);
		type(a, R.id.head_nameText, "赵六");
		type(a, R.id.phoneText, "13900000000");
		saveAndWaitForToast(a, "提交成功，请等待审核");
		assertTrue(a.isFinishing());
		JSONObject rec = view("/api/pb/pbAuditMember!view.do");
		// A new submission is stored with status "0".
		assertEquals("赵六|1|宜昌市|0", rec.getString("leader_name") + "|" + rec.getString("org_id") + "|"
				+ rec.getString("name") + "|" + rec.getString("status"));

		Map<String, String> reject = new HashMap<>();
		reject.put("pbAuditMember.audit_mid", rec.getString("audit_mid"));
		reject.put("pbAuditMember.status", "2");
		reject.put("pbAuditMember.remark", "电话有误");
		// Rejecting through the API sets status "2" and a remark, which the reopened form must
		// show.
		HttpUtils.post("/api/pb/pbAuditMember!edit.do", reject);
		MzzyActivity b = start(MzzyActivity.class, null);
		TestSupport.waitFor(() -> b.findViewById(R.id.reject_reason_layout).getVisibility() == View.VISIBLE);
		assertEquals("电话有误", text(b, R.id.rejectReasonText));
		assertEquals("赵六", text(b, R.id.head_nameText));
		type(b, R.id.phoneText, "13900000001");
		saveAndWaitForToast(b, "提交成功，请等待审核");
		rec = view("/api/pb/pbAuditMember!view.do");
		// The resubmission keeps the same audit_mid, so it edits the rejected record rather than
		// adding one.
		assertEquals(rec.getString("audit_mid"), reject.get("pbAuditMember.audit_mid"));
		// org_path is a chain of codes each ending in a comma: one level gives "001,", three give
		// "001,001002,001002004,".
		assertEquals("13900000001|宜昌市|001,", rec.getString("mobile") + "|" + rec.getString("name") + "|" + rec.getString("org_path"));
	}

	@Test
	public void fpdxDrillsOrgTreeTakesCameraPhotoAndUploadsThenEditsKeepingIt() throws Exception {
		TestSupport.login();
		FpdxActivity a = start(FpdxActivity.class, null);
		// Three taps drill province, district and town; the screen returns only after the last.
		pickOrg(a, "宜昌市", "夷陵区", "龙泉镇");
		assertEquals("宜昌市夷陵区龙泉镇", text(a, R.id.place_content));
		pickPhoto(a, true);
		type(a, R.id.head_nameText, "孙七");
		type(a, R.id.phoneText, "13700000000");
		type(a, R.id.familyNum, "4");
		saveAndWaitForToast(a, "提交成功，请等待审核");
		JSONObject rec = view("/api/pr/family!view.do");
		assertEquals("孙七|4|4|宜昌市夷陵区龙泉镇|001,001002,001002004,", rec.getString("head_name") + "|" + rec.getString("familyNum")
				+ "|" + rec.getString("org_id") + "|" + rec.getString("org_path_name") + "|" + rec.getString("org_path"));
		String image = rec.getString("image");
		assertTrue(image.startsWith(Constants.baseUrl + "/statics/attachment/families/"));

		// Reopening loads the saved family, so the save must keep its org and uploaded image
		// without new picks.
		FpdxActivity b = start(FpdxActivity.class, null); // edit: no new photo, org as loaded
		TestSupport.waitFor(() -> text(b, R.id.head_nameText).equals("孙七"));
		type(b, R.id.familyNum, "5");
		saveAndWaitForToast(b, "提交成功，请等待审核");
		rec = view("/api/pr/family!view.do");
		assertEquals("5|001,001002,001002004,|" + image, rec.getString("familyNum") + "|" + rec.getString("org_path") + "|" + rec.getString("image"));
	}

	@Test
	public void fpgbChecksFieldsInOrderThenAddsAndEditsWithRejectReason() throws Exception {
		TestSupport.servers();
		// Before login the first check is the username, ahead of the name and phone checks below.
		saveAndWaitForToast(start(FpgbActivity.class, null), "用户名不能为空！");
		TestSupport.login();
		FpgbActivity a = start(FpgbActivity.class, null);
		saveAndWaitForToast(a, "真实姓名不能为空！");
		type(a, R.id.head_nameText, "周八");
		saveAndWaitForToast(a, "联系电话不能为空！");
		type(a, R.id.phoneText, "13600000000");
		saveAndWaitForToast(a, "请上传头像信息！");
		// This org sits at the level that returns after one tap, like the one in the mzzy test.
		pickOrg(a, "恩施州");
		pickPhoto(a, false);
		saveAndWaitForToast(a, "提交成功，请等待审核");
		JSONObject rec = view("/api/pr/leader!view.do");
		assertEquals("周八|恩施州|5", rec.getString("leader_name") + "|" + rec.getString("org_name") + "|" + rec.getString("org_id"));

		Map<String, String> reject = new HashMap<>();
		reject.put("leader.leader_id", rec.getString("leader_id"));
		reject.put("leader.status", "2");
		reject.put("leader.reject_reason", "照片不清楚");
		// The leader record keeps its leader_id through reject and resubmit, checked at the end.
		HttpUtils.post("/api/pr/leader!saveedit.do", reject);
		FpgbActivity b = start(FpgbActivity.class, null);
		TestSupport.waitFor(() -> text(b, R.id.rejectReasonText).equals("照片不清楚"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.reject_reason_layout).getVisibility());
		pickPhoto(b, true);
		type(b, R.id.positionText, "组长");
		saveAndWaitForToast(b, "提交成功，请等待审核");
		rec = view("/api/pr/leader!view.do");
		assertEquals(reject.get("leader.leader_id") + "|组长", rec.getString("leader_id") + "|" + rec.getString("position"));
	}

	@Test
	public void formsSayTheSaveFailedWhenTheReplyIsNotTheApis() throws Exception {
		TestSupport.login();
		// The toast must appear for all three forms, so each parses its reply and shows the same
		// failure text when it is not API JSON.
		Constants.baseUrl += "/gone"; // a web page answers instead of the API
		for (Class<? extends Activity> form : Arrays.asList(MzzyActivity.class, FpdxActivity.class, FpgbActivity.class)) {
			Activity a = start(form, null);
			pickPhoto(a, false);
			type(a, R.id.head_nameText, "赵六");
			type(a, R.id.phoneText, "13900000000");
			saveAndWaitForToast(a, "保存失败，请您重试！");
		}
	}

	/** the saved photo's server answers late: the form fills meanwhile, and a save without a new photo keeps it */
	@Test
	public void fpdxAndFpgbFillWhileThePhotoLoadsAndKeepItOnSave() throws Exception {
		TestSupport.login();
		ServerSocket late = new ServerSocket(0); // takes the photo request and answers nothing for 5 s
		// The socket accepts but never replies; closing it after 5 s ends the pending photo
		// request.
		new Thread(() -> { try { Thread.sleep(5000); late.close(); } catch (Exception e) { } }).start();
		String image = "http://127.0.0.1:" + late.getLocalPort() + "/face.png";
		Map<String, String> rec = new HashMap<>();
		// Each entry is split at its first '=', so the image URL with ':' and '/' stays whole; one
		// map feeds both saveadd posts.
		for (String f : new String[] { "family.head_name=孙七", "family.tel=13700000000", "family.org_path_name=宜昌市",
				"family.image=" + image, "leader.leader_name=周八", "leader.phone=13600000000", "leader.name=恩施州", "leader.image=" + image }) {
			rec.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
		}
		HttpUtils.post("/api/pr/family!saveadd.do", rec);
		HttpUtils.post("/api/pr/leader!saveadd.do", rec);
		for (Class<? extends Activity> form : Arrays.asList(FpdxActivity.class, FpgbActivity.class)) {
			Activity a = start(form, null);
			TestSupport.waitFor(() -> !text(a, R.id.place_content).isEmpty());
			// The socket is still open, so the form filled while the photo request was pending.
			assertFalse(late.isClosed());
			saveAndWaitForToast(a, "提交成功，请等待审核");
		}
		// Both records keep the old image URL even though the form never finished loading it.
		assertEquals(image + "|" + image, view("/api/pr/family!view.do").getString("image") + "|" + view("/api/pr/leader!view.do").getString("image"));
	}

	@Test
	public void selectOrgSaysSoWhenLoadFails() throws Exception {
		TestSupport.servers();
		// Port 1 refuses connections, so the first org level fails to load.
		Constants.baseUrl = "http://127.0.0.1:1";
		start(SelectOrgActivity.class, null);
		TestSupport.waitFor(() -> "载入失败，请您重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void selectOrgRetriesAFailedLevelTakingItsNameOnce() throws Exception {
		TestSupport.servers();
		SelectOrgActivity s = start(SelectOrgActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.list_county);
		TestSupport.waitFor(() -> indexOf(list, "宜昌市") >= 0);
		String base = Constants.baseUrl;
		Constants.baseUrl = base + "/down"; // the server's web page answers, not JSON
		tap(list, indexOf(list, "宜昌市"));
		TestSupport.waitFor(() -> "载入失败，请您重试！".equals(ShadowToast.getTextOfLatestToast()));
		// Restored before the retry; the failed tap is then followed by a second tap on the same
		// name.
		Constants.baseUrl = base;
		for (String name : new String[] { "宜昌市", "夷陵区", "龙泉镇" }) {
			TestSupport.waitFor(() -> indexOf(list, name) >= 0);
			tap(list, indexOf(list, name));
		}
		PrOrg org = (PrOrg) shadowOf(s).getResultIntent().getSerializableExtra("county");
		// The path name holds the first level once, as "宜昌市夷陵区龙泉镇", not the retried name twice.
		assertEquals("宜昌市夷陵区龙泉镇|001,001002,001002004,", org.getOrg_path_name() + "|" + org.getOrg_path());
	}

	@Test
	public void mygyxxRowsOpenTheirScreens() throws Exception {
		// No login or servers: the rows only start screens, whose intents are read without running
		// them.
		MygyxxActivity a = start(MygyxxActivity.class, null);
		int[] rows = { R.id.wdsfLayout, R.id.wdshxmLayout, R.id.wdscxxLayout };
		Class<?>[] screens = { MzzyActivity.class, GyActivity.class, GyFavoriteActivity.class };
		Intent[] opened = new Intent[3];
		for (int i = 0; i < 3; i++) {
			a.findViewById(rows[i]).performClick();
			opened[i] = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		// The second row opens GyActivity on a fixed page path passed as the pageUrl extra.
		assertEquals("/mobile/gy/html/gysp.html", opened[1].getStringExtra("pageUrl"));
	}
}
