/*
 * Tests SynchrodataService under Robolectric against the in-process StandInServer, checking that
 * records saved in the local PatientModelDB store are uploaded and then removed from it. setUp
 * resets the server, turns its failure mode off and puts the demo account into ConstantUtil.user,
 * so each test starts from the same server state and account. A test saves records through save(),
 * starts the service with startService(), then drives the paused main looper or polls with
 * Await.until. It then checks both the local list and server.patients(). The cases cover a photo
 * that is uploaded and served back by URL, a refused upload that leaves the row in place, and a
 * locked row that is not taken.
 */
package cn.lorvebex.obstructivesleepapneaadult.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.Picture;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SynchrodataServiceTest {

    /**
     * Bytes written as the photo file; the first test downloads the uploaded copy and compares it
     * with this array byte for byte.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private StandInServer server;
    private Context context;

    /** The demo account of the stand-in, as the login screen would keep it. */
    public static RegisterUser demoUser() {
        // Turns the matching server user map into a RegisterUser by writing it to JSON with Gson
        // and parsing that with RegisterUser.toBean; an AssertionError makes setUp fail at once if
        // the account is absent.
        for (Map<String, Object> user : StandInServer.get().users()) {
            if ("13800138000".equals(user.get("userPhoneNumber"))) {
                return RegisterUser.toBean(new Gson().toJson(user));
            }
        }
        throw new AssertionError("no demo account");
    }

    @Before
    public void setUp() {
        server = StandInServer.get();
        // Resetting the server keeps one test's uploads from showing up in the next, and the
        // failure mode is switched off because refusedUploadKeepsTheRowForALaterRound leaves it
        // on.
        server.reset();
        server.setFailing(false);
        ConstantUtil.user = demoUser();
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves a record the way the home form does; with a photo file in the front face slot. */
    private Patient save(String name, String photo) throws Exception {
        Patient patient = new Patient();
        patient.setName(name);
        patient.setCheckDate(0, "2024-05-10");
        if (photo != null) {
            // The photo is a real file in the app's files directory, so whatever uploads it has
            // bytes to read from the path stored in the Picture.
            File file = new File(context.getFilesDir(), photo);
            Files.write(file.toPath(), PHOTO);
            patient.setFaceFront(0, new Picture(file.getPath()));
        }
        // The same Patient object is returned after saving, and recordOpenInTheEditorIsNotTaken
        // reads its getSqlitId from it.
        PatientModelDB.savePatient(context, patient);
        return patient;
    }

    private SynchrodataService startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1; idle then runs the
        // main-looper tasks already posted, without moving the clock.
        SynchrodataService service = Robolectric.buildService(SynchrodataService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> onServer(String name) {
        // Returns the first server record with that name, or null; the tests read null as "not
        // uploaded".
        for (Map<String, Object> patient : server.patients()) {
            if (name.equals(patient.get("name"))) {
                return patient;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void roundsUploadSavedRecordsWithPhotosAndEmptyTheLocalStore() throws Exception {
        save("陈明", "front.jpg");
        save("林芳", null);
        startService();
        // Each round takes one record; the next round comes 10 s later.
        Await.until(() -> {
            // Each poll moves the main-looper clock forward 10 s, enough for one more round, until
            // the local list is empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return PatientModelDB.getPatientList(context).isEmpty();
        });
        assertTrue(onServer("林芳") != null);
        // The first entry of the uploaded record's section02 list holds faceFront, matching slot 0
        // set in save(); its path must now be an http URL, and reading that URL must give back
        // PHOTO.
        List<Map<String, Object>> records = (List<Map<String, Object>>) onServer("陈明").get("section02");
        String url = (String) ((Map<String, Object>) records.get(0).get("faceFront")).get("path");
        assertTrue(url, url.startsWith("http://"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
    }

    @Test
    public void refusedUploadKeepsTheRowForALaterRound() throws Exception {
        // Failure is switched on before saving and starting, so the very first upload is refused.
        server.setFailing(true);
        save("陈明", "front.jpg");
        SynchrodataService service = startService();
        // start() is refused while the first upload is going; once it is accepted, that upload has failed.
        Await.until(service::start);
        assertEquals(1, PatientModelDB.getPatientList(context).size());
        assertNull(onServer("陈明"));

        server.setFailing(false);
        // With failures off, start() is called again until it is accepted and the store has
        // drained.
        Await.until(() -> service.start() && PatientModelDB.getPatientList(context).isEmpty());
        assertTrue(onServer("陈明") != null);
    }

    @Test
    public void recordOpenInTheEditorIsNotTaken() throws Exception {
        Patient patient = save("陈明", null);
        PatientModelDB.lock(context, patient.getSqlitId());
        SynchrodataService service = startService();
        // Nothing was taken, so no upload is going.
        assertTrue(service.start());
        // After the service ran, the locked row is still the first local row, with state 2, and
        // the server has no copy of it.
        assertEquals(2, PatientModelDB.getPatientList(context).get(0).getSalitState());
        assertNull(onServer("陈明"));
    }
}
