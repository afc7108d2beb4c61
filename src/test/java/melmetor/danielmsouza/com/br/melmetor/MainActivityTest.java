package melmetor.danielmsouza.com.br.melmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MediaPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private MainActivity abre() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void toca(MainActivity activity, int acao) {
        activity.findViewById(R.id.icone_melmetor).dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 10, 10, 0));
    }

    @Test
    public void semSensorMostraAvisoEBloqueiaOSwitch() {
        MainActivity activity = abre();

        assertEquals(activity.getString(R.string.lbl_msg_sensor_nao_encontrado),
                ((TextView) activity.findViewById(R.id.lbl_mensagem)).getText().toString());
        assertFalse(activity.findViewById(R.id.switch_ligar).isClickable());
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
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
    public void anuncioSemServidorRegistraFalha() {
        abre();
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
    }
}
