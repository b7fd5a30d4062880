/*
 * Robolectric tests of class management against a per-test server. In the first test, one teacher
 * creates a class through the interact-teach and create pages, and a second account joins it by
 * classid. In the second, the board's class picker selects a class and a group is created from the
 * class info page. The third opens the group editor for a class in which one member has a null
 * group id. The activity under test never receives child results by itself, so the test builds
 * each child from the started intent and feeds its result back with receiveResult. Stored members
 * and groups are read back through the local DAO helpers.
 */
package com.lordanor.wkb.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.launch.CreateOrJoinClassActivity;
import com.lordanor.wkb.launch.InteractTeachActivity;
import com.lordanor.wkb.offline.adapter.ClassGroupAdapter;
import com.lordanor.wkb.offline.clazzinfo.activity.ClassMemberEditGroupActivity;
import com.lordanor.wkb.offline.clazzinfo.activity.ClazzInfo;
import com.lordanor.wkb.offline.utils.OfflineUtil;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Classes: create one, invite, a colleague joins; pick the class on the board; members and groups
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void teacherCreatesClassAndColleagueJoins() throws Exception {
        SignedIn.as(server, "13900000011", "Teacher");
        InteractTeachActivity guide = Robolectric.buildActivity(InteractTeachActivity.class).setup().get();
        TextView invite = guide.findViewById(R.id.tv_join_student);
        // The invite button stays disabled until a class has been created and its result
        // delivered.
        assertFalse(invite.isEnabled());
        Steps.click(guide.findViewById(R.id.tv_creator_class));
        ShadowActivity.IntentForResult create = shadowOf(guide).getNextStartedActivityForResult();
        CreateOrJoinClassActivity page = Robolectric.buildActivity(CreateOrJoinClassActivity.class, create.intent).setup().get();
        // Tapping create with no class name yet must keep the page open.
        Steps.click(page.findViewById(R.id.tv_once_create));
        assertFalse(page.isFinishing());
        Steps.type(page, R.id.input_class_name, "Class Three");
        // After Steps.frames runs on the decor view, the test picks row 1 of rv_dl and row 0 of
        // rcv_subject_name, then creates the class. The page finishing is the sign that it
        // succeeded.
        Steps.click(page.findViewById(R.id.tv_select_class));
        Steps.frames(page.getWindow().getDecorView());
        Steps.click(SignedIn.row(page.findViewById(R.id.rv_dl), 1));
        Steps.click(SignedIn.row(page.findViewById(R.id.rcv_subject_name), 0));
        Steps.click(page.findViewById(R.id.tv_once_create));
        Steps.await(page::isFinishing);
        // Passes the create page's result code and intent back to the guide, which enables the
        // invite button.
        shadowOf(guide).receiveResult(create.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(invite.isEnabled());
        Steps.click(invite);
        Intent qr = shadowOf(guide).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), qr.getComponent().getClassName());
        // The invite intent carries the new class's classid and clsid, and no members are stored
        // for it yet.
        String classid = qr.getStringExtra("classid");
        int clsid = qr.getIntExtra("clsid", 0);
        assertEquals(0, TeachClazzMemberDaoHelper.getInstance().countByClsid(clsid));

        // Switches to a second account, moves the pager to page 1 without animation, searches the
        // classid and taps the single row found.
        SignedIn.as(server, "13900000012", "Colleague");
        CreateOrJoinClassActivity join = Robolectric.buildActivity(CreateOrJoinClassActivity.class).setup().get();
        ((ViewPager) join.findViewById(R.id.vp_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Steps.type(join, R.id.et_input_class, classid);
        Steps.click(join.findViewById(R.id.iv_search));
        RecyclerView found = join.findViewById(R.id.rc_join_record);
        SignedIn.until(() -> found.getAdapter().getItemCount() == 1);
        Steps.click(SignedIn.row(found, 0));
        SignedIn.until(join::isFinishing);
        // The join page must finish with join_class_success in its result. The class's members
        // must then hold exactly one distinct user id.
        assertEquals(join.getString(R.string.join_class_success), shadowOf(join).getResultIntent().getStringExtra("result"));
        assertEquals(1, new HashSet<>(TeachClazzMemberDaoHelper.getInstance().queryUserIdListByClsid(clsid)).size());
    }

    @Test
    public void boardPicksTheClassAndItsGroupsAreMade() throws Exception {
        int clsid = SignedIn.classWith(server, "Class Five", "Amy", "Ben", "Cai");
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        // The interactive toolbar names the only class as current. Picking it from the check_class
        // list must show the sharescreen buttons and set OfflineUtil's clsid.
        assertEquals("Class Five", ((TextView) board.findViewById(R.id.current_class)).getText().toString());
        Steps.click(board.findViewById(R.id.check_class));
        RecyclerView classes = board.findViewById(R.id.screenshare_clazzinfo);
        assertEquals(1, classes.getAdapter().getItemCount());
        Steps.click(SignedIn.row(classes, 0).findViewById(R.id.tv_class_name));
        assertEquals(View.VISIBLE, board.findViewById(R.id.toolbar_sharescreen_btns).getVisibility());
        assertEquals(clsid, OfflineUtil.getInstance().getClsid());

        Steps.click(board.findViewById(R.id.tv_class_detail));
        ClazzInfo info = Steps.follow(board, ClazzInfo.class);
        ((ViewPager) info.findViewById(R.id.vp_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = (RecyclerView) Steps.find(info.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ClassGroupAdapter);
        Steps.click(SignedIn.row(groups, groups.getAdapter().getItemCount() - 1));
        ShadowActivity.IntentForResult create = shadowOf(info).getNextStartedActivityForResult();
        ClassMemberEditGroupActivity edit = Robolectric.buildActivity(ClassMemberEditGroupActivity.class, create.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Steps.type(edit, R.id.et_name, "Team A");
        // Creates Team A with Amy and Ben and leaves Cai out, so exactly 2 members must carry the
        // new group id.
        SignedIn.tapText(edit.getWindow().getDecorView(), "Amy");
        SignedIn.tapText(edit.getWindow().getDecorView(), "Ben");
        Steps.click(edit.findViewById(R.id.tv_edit_group));
        SignedIn.until(edit::isFinishing);
        shadowOf(info).receiveResult(create.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Polls until exactly one group is stored for the class.
        SignedIn.until(() -> TeachClazzGroupDaoHelper.getInstance().queryByClazz(clsid).size() == 1);
        TeachClazzGroup group = TeachClazzGroupDaoHelper.getInstance().queryByClazz(clsid).get(0);
        assertEquals("Team A", group.getGroupname());
        int inGroup = 0;
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            // The call is made on the group's id, so a member whose group id is null is simply not
            // counted.
            if (group.getGroupid().equals(m.getGroupid())) inGroup++;
        }
        assertEquals(2, inGroup);
    }

    @Test
    public void aGroupOpensForEditingBesideAMemberStoredWithoutAGroup() throws Exception {
        int clsid = SignedIn.classWith(server, "Class Six", "Amy", "Ben");
        TeachClazzGroup team = new TeachClazzGroup();
        team.setClsid(clsid);
        // Group 7 is stored locally. Amy is put in it, and Ben's group id is set to null.
        team.setGroupid(7);
        team.setGroupname("Team A");
        TeachClazzGroupDaoHelper.getInstance().addData(team);
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            m.setGroupid("Amy".equals(m.getUsername()) ? 7 : null);
            TeachClazzMemberDaoHelper.getInstance().update(m);
        }
        // The editor, opened for group 7 through getLaunchIntent, must still list Ben, the member
        // with a null group id, and show no_group_member.
        ClassMemberEditGroupActivity edit = Robolectric.buildActivity(ClassMemberEditGroupActivity.class, ClassMemberEditGroupActivity
                .getLaunchIntent(RuntimeEnvironment.getApplication(), clsid, 7, "Team A", "")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = edit.getWindow().getDecorView();
        assertNotNull(Steps.withText(page, "Ben"));
        assertNotNull(Steps.withText(page, edit.getString(R.string.no_group_member)));
    }
}
