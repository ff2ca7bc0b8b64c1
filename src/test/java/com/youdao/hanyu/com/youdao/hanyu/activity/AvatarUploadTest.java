/*
 * Drives an avatar change end to end with Robolectric activities. A click on the main screen's
 * login area opens LoginActivity, a login is submitted, and the dialog that follows is closed with
 * its negative button. The same area then opens UserInfoActivity, whose avatar row must ask for
 * any image through ACTION_GET_CONTENT. The test answers with an 800×600 red PNG and waits for the
 * user's avatar value to change. Finally it checks that the stored user info holds the new value
 * and that the shown bitmap is 200 pixels wide and red.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.layout.MineJobsTest;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The signed-in user's avatar: picked, shrunk and uploaded. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AvatarUploadTest {
    /**
     * Runs once for the class, so every test here talks to the same running server.
     */
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void pickedImageIsUploadedAndShown() throws Exception {
        MainActivity main = MineJobsTest.mine();
        main.findViewById(R.id.mine_login_or_info_layout).performClick();
        // The login screen is built from the exact Intent the click started, so it receives
        // whatever extras the main screen put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("avatar@example.com");
        ((EditText) login.findViewById(R.id.edit_text_pass)).setText("secret");
        login.findViewById(R.id.lv_login).performClick();
        // The login answers with an AlertDialog, and the screen only finishes after that dialog's
        // negative button is clicked.
        MineJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MineJobsTest.waitFor(login::isFinishing);
        String before = YuwenApplication.userInfo.getUserAvatar();

        main.findViewById(R.id.mine_login_or_info_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Now that the user is signed in, the same click must lead to UserInfoActivity instead of
        // the login screen.
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        ImageView avatar = (ImageView) user.findViewById(R.id.userinfo_avatar);
        // Waits until the current avatar is drawn, so a drawable is already present before the new
        // picture replaces it.
        MineJobsTest.waitFor(() -> avatar.getDrawable() != null);
        user.findViewById(R.id.userinfo_avatar_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File picked = new File(user.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picked file back as if it came from the picker activity, using the same
        // request the picker was started with.
        shadowOf(user).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        MineJobsTest.waitFor(() -> !before.equals(YuwenApplication.userInfo.getUserAvatar()));
        String after = YuwenApplication.userInfo.getUserAvatar();
        // The new avatar value must also be stored in LocalStorage's user info, not only held in
        // memory.
        assertTrue(LocalStorage.UserInfo.getStr().contains(after));
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The 800-pixel-wide picture is shown 200 pixels wide, a quarter of its width. A red pixel
        // at (0,0) shows that it is this picture.
        assertEquals(200, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }
}
