/*
 * Robolectric tests that drive MainActivity through its lifecycle, feed it simulated light-sensor
 * and touch events, and check its labels, switch and MediaPlayer state. setUp registers shadow
 * hooks before any activity is built, and abre or abreComSensor then builds one and keeps its
 * controller in controle for later pause, resume or destroy calls. The light sensor must be
 * registered before abre runs so the activity's startup lookup finds it; luz relies on sensor_luz
 * having been set that way.
 */
package melmetor.danielmsouza.com.br.melmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MediaPlayer player;
    private Sensor sensor_luz;
    private ActivityController<MainActivity> controle;

    @Before
    public void setUp() {
        // Answers every data source with a default MediaInfo, so any sound the activity loads can
        // be prepared and played by the shadow player instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Keeps the most recently created MediaPlayer in player; if the activity creates several,
        // the tests only see the last one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private MainActivity abre() {
        // setup() runs create, start, postCreate, resume and makes the activity visible, so
        // listeners registered in those steps are active on return.
        controle = Robolectric.buildActivity(MainActivity.class).setup();
        return controle.get();
    }

    private MainActivity abreComSensor() {
        sensor_luz = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is added to the application's SensorManager before the activity exists;
        // without it the activity takes the no-sensor path checked in the first test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(sensor_luz);
        return abre();
    }

    private void luz(MainActivity activity, float valor) {
        // Delivers the event only to listeners registered at that moment, which is what lets the
        // pause test see an unchanged label.
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor_luz).setValues(new float[] {valor}).build());
    }

    private static void mostra(MainActivity activity, int id, String esperado) {
        assertEquals(esperado, ((TextView) activity.findViewById(id)).getText().toString());
    }

    private static void mostra(MainActivity activity, int id, int texto) {
        mostra(activity, id, activity.getString(texto));
    }

    private static void toca(MainActivity activity, int acao) {
        // Builds an event with down and event time 0, the given action, and coordinates (10, 10),
        // then dispatches it straight to the icon view.
        activity.findViewById(R.id.icone_melmetor).dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 10, 10, 0));
    }

    @Test
    public void semSensorMostraAvisoEBloqueiaOSwitch() {
        MainActivity activity = abre();

        mostra(activity, R.id.lbl_mensagem, R.string.lbl_msg_sensor_nao_encontrado);
        assertFalse(activity.findViewById(R.id.switch_ligar).isClickable());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tocarNoGriloTocaEnquantoPressionado() {
        MainActivity activity = abre();
        View icone_audio = activity.findViewById(R.id.icone_audio);
        assertEquals(R.raw.grilo, shadowOf(player).getSourceResId());

        toca(activity, MotionEvent.ACTION_DOWN);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, icone_audio.getVisibility());

        toca(activity, MotionEvent.ACTION_UP);
        assertFalse(player.isPlaying());
        assertEquals(View.INVISIBLE, icone_audio.getVisibility());
    }

    @Test
    public void comSensorOuveALuzDesdeOInicio() {
        MainActivity activity = abreComSensor();

        mostra(activity, R.id.lbl_mensagem, R.string.lbl_sensor_encontrado);
        luz(activity, 37);
        mostra(activity, R.id.switch_ligar, "Luz: 37");
        // While paused, a reading of 5 leaves "Luz: 37", so the activity must drop its sensor
        // listener on pause and register it again on resume.
        controle.pause();
        luz(activity, 5);
        mostra(activity, R.id.switch_ligar, "Luz: 37");
        controle.resume();
        luz(activity, 5);
        mostra(activity, R.id.switch_ligar, "Luz: 5");
    }

    @Test
    public void switchLigadoTocaNoEscuroEParaNaLuz() {
        MainActivity activity = abreComSensor();
        Switch switch_ligar = (Switch) activity.findViewById(R.id.switch_ligar);

        switch_ligar.setChecked(true);
        mostra(activity, R.id.switch_ligar, R.string.lbl_switch_ligado);
        // With the switch on, 2 starts playback and 3 stops it, so the dark threshold lies between
        // those two readings.
        luz(activity, 2);
        assertTrue(player.isPlaying());
        mostra(activity, R.id.lbl_mensagem, R.string.lbl_sensor_ativo_play);
        mostra(activity, R.id.switch_ligar, "Luz: 2");
        luz(activity, 3);
        assertFalse(player.isPlaying());
        mostra(activity, R.id.lbl_mensagem, R.string.lbl_sensor_ativo_stop);

        // After the switch is turned off at reading 0 and the activity cycles through pause and
        // resume, a dark reading must still not start the sound.
        luz(activity, 0);
        switch_ligar.setChecked(false);
        assertFalse(player.isPlaying());
        mostra(activity, R.id.lbl_mensagem, R.string.lbl_sensor_encontrado);
        controle.pause().resume();
        luz(activity, 0);
        assertFalse(player.isPlaying());
        mostra(activity, R.id.switch_ligar, R.string.lbl_switch_desligado);
    }

    @Test
    public void griloPressionadoNaoObedeceALuz() {
        MainActivity activity = abreComSensor();

        // While the icon is held, a bright reading of 37 must not stop playback.
        toca(activity, MotionEvent.ACTION_DOWN);
        luz(activity, 37);
        assertTrue(player.isPlaying());
    }

    @Test
    public void anuncioSemServidorRegistraFalha() {
        abre();
        // Running the main looper executes the Runnable that AdView.loadAd posted, which calls
        // onAdFailedToLoad(3); the activity is expected to log that code under the tag
        // "error_ads".
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", ShadowLog.getLogsForTag("error_ads").get(0).msg);
    }

    @Test
    public void voltarParaOSomEFechaATela() {
        MainActivity activity = abre();
        toca(activity, MotionEvent.ACTION_DOWN);

        activity.onBackPressed();

        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
        // After back press has stopped and finished the activity, destroying it must release the
        // player, which the shadow reports as state END.
        controle.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
