package cn.lorvebex.obstructivesleepapneaadult.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The REST rules of the stand-in as the app reaches them through HttpUtil (seed: demo user 1 sees
 * 张伟 (2 checks, 2 photos), 李娜 and the unowned 王强; 刘芳 belongs to another user).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private Activity activity;
    private int totalOfLastQuery;

    @Before
    public void setUp() {
        StandInServer.get().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginFindsTheAccountOnlyWithItsPassword() {
        assertEquals("演示医生", login("123456").getUserName());
        assertNull(login("654321"));
    }

    @Test
    public void historyAppliesNameAndCheckDateFiltersNewestFirstAndPages() {
        Map<String, Object> byName = new HashMap<>();
        byName.put("osaa1_4", "李");
        assertArrayEquals(new Object[]{"李娜", 1}, history(0, 10, byName));

        Map<String, Object> byDate = new HashMap<>();
        byDate.put("osaa2_1_1", "2024-04-01");
        byDate.put("osaa2_1_2", "2024-05-31");
        assertArrayEquals(new Object[]{"李娜,王强", 2}, history(0, 10, byDate));

        assertArrayEquals(new Object[]{"张伟,李娜", 3}, history(0, 2, new HashMap<>()));
        assertArrayEquals(new Object[]{"王强", 3}, history(1, 2, new HashMap<>()));
    }

    @Test
    public void statisticsCountsTheUsersRecordsChecksAndPhotos() {
        assertArrayEquals(new int[]{3, 4, 2}, statistics());

        StandInServer.get().setFailing(true);
        assertArrayEquals(new int[]{0, 0, 0}, statistics());
    }

    @Test
    public void deleteRemovesOneCheckRecordOrTheWholePatient() {
        ConstantUtil.user = login("123456");
        List<Patient> patients = historyPatients(0, 10, new HashMap<>());

        delete(patients.get(0), 0);
        Map<String, Object> zhang = StandInServer.get().patients().get(0);
        List<?> left = (List<?>) zhang.get("section02");
        assertEquals(1, left.size());
        assertEquals("2024-06-15", ((Map<?, ?>) left.get(0)).get("checkDate"));

        delete(patients.get(1), 0);
        assertArrayEquals(new Object[]{"张伟,王强", 2}, history(0, 10, new HashMap<>()));
    }

    private RegisterUser login(String password) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        HttpUtil.login(activity, "13800138000", password, user -> answer.set(new Object[]{user}));
        Await.until(() -> answer.get() != null);
        return (RegisterUser) answer.get()[0];
    }

    private List<Patient> historyPatients(int page, int size, Map<String, Object> condition) {
        AtomicReference<List<Patient>> answer = new AtomicReference<>();
        HttpUtil.historyQuery(activity, 1L, page, size, condition, new HttpUtil.CallBackPatientList() {
            @Override
            public void getPatients(List<Patient> patients, int total) {
                totalOfLastQuery = total;
                answer.set(patients);
            }

            @Override
            public void onFail() {
            }
        });
        Await.until(() -> answer.get() != null);
        return answer.get();
    }

    /** {names joined by ",", total} */
    private Object[] history(int page, int size, Map<String, Object> condition) {
        List<String> names = new ArrayList<>();
        for (Patient patient : historyPatients(page, size, condition)) {
            names.add(patient.getName());
        }
        return new Object[]{String.join(",", names), totalOfLastQuery};
    }

    private int[] statistics() {
        AtomicReference<int[]> answer = new AtomicReference<>();
        HttpUtil.historyStatistical(activity, 1L, (info, checks, pictures) -> answer.set(new int[]{info, checks, pictures}));
        Await.until(() -> answer.get() != null);
        return answer.get();
    }

    private void delete(Patient patient, int index) {
        boolean[] done = {false};
        HttpUtil.historyDelete(activity, patient, index, () -> done[0] = true);
        Await.until(() -> done[0]);
    }
}
