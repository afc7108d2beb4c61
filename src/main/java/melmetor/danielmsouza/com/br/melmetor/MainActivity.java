/*
 * Plays a bundled audio clip in two ways: while the user holds down an image, or, when a light
 * sensor exists and the switch is on, whenever the light reading is 2 or below. It also shows an
 * ad banner. onCreate wires the views, the player and both listeners. The touch and sensor paths
 * both go through mp_play and mp_stop, which keep the audio icon's visibility in step with
 * playback. The shared flag_manual lets a held touch override sensor readings, and sensor_ligado
 * records whether the sensor listener should be registered again when the activity resumes.
 */
package melmetor.danielmsouza.com.br.melmetor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private Sensor light;
    private MediaPlayer player_mp3;
    private ImageView icone_audio;
    private ImageView icone_melmetor;
    private TextView lbl_mensagem;
    private Switch switch_ligar;
    private SensorManager mgr;


    /**
     * Set only while a finger is down on the image. While it is true, the sensor listener skips
     * its play/stop decision but still updates the switch text.
     */
    private Boolean flag_manual = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sets the music stream to index 10 with flags 0, so no volume UI is shown. Any failure is
        // swallowed.
        setup_volume_phone();

        context = getApplicationContext();
        activity = this;

        icone_audio = (ImageView)findViewById(R.id.icone_audio);
        icone_melmetor = (ImageView)findViewById(R.id.icone_melmetor);
        icone_audio.setVisibility(View.INVISIBLE);
        lbl_mensagem = (TextView)findViewById(R.id.lbl_mensagem);
        switch_ligar = (Switch)findViewById(R.id.switch_ligar);
        // The switch starts unchecked, so although SensorOn runs below, sensor readings only
        // change labels and never start playback until the user turns the switch on.
        switch_ligar.setChecked(false);
        mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        light = mgr.getDefaultSensor(Sensor.TYPE_LIGHT);
        player_mp3 = MediaPlayer.create(this, R.raw.grilo);
        player_mp3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    /** Inicia e pausa logo em seguida, deixando o audio pronto para tocar */

                    player_mp3.start();
                    player_mp3.pause();

                } catch (Exception e) {}
            }
        });

        // Without a light sensor the switch cannot be toggled and touching the image is the only
        // way to play.
        if (light == null) {
            lbl_mensagem.setText(R.string.lbl_msg_sensor_nao_encontrado);
            switch_ligar.setClickable(false);
            registra_eventos_manuais();
        } else {
            lbl_mensagem.setText(R.string.lbl_sensor_encontrado);
            registra_eventos_sensoriais();
            // Registers the listener before any switch change and sets sensor_ligado, so onResume
            // registers it again.
            SensorOn();
            registra_eventos_manuais();
        }

        init_ads();

    }

    private void setup_volume_phone(){
        try {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC , 10, 0);

        }catch (Exception ignore){}
    }

    private void registra_eventos_manuais(){

        icone_melmetor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retorno = false;

                // Returning true on ACTION_DOWN consumes the gesture, so the matching ACTION_UP is
                // delivered here. Other actions return false.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    mp_play();
                    flag_manual = true; /** Indica para nao brigar com o sensor, porque o manual tem mais prioridade */
                    retorno = true;

                }else if(event.getAction() == MotionEvent.ACTION_UP){

                    mp_stop();
                    flag_manual = false; /** Libera para o sensor controlar novamente. */
                    retorno = true;

                }

                return retorno;
            }
        });

    }

    private void registra_eventos_sensoriais(){

        switch_ligar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch off pauses audio and unregisters the listener. Turning it on
                // registers the listener again.
                if (isChecked) {
                    switch_ligar.setText(R.string.lbl_switch_ligado);
                    SensorOn();
                } else {
                    mp_stop();
                    switch_ligar.setText(R.string.lbl_switch_desligado);
                    lbl_mensagem.setText(R.string.lbl_sensor_encontrado);
                    SensorOff();
                }

            }
        });


        LightSensorListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}

            @Override
            public void onSensorChanged(SensorEvent event) {

                try {
                    if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

                        if (!flag_manual) { /** Manual sempre tem prioridade sobre o sensor */

                            // Example: a reading of 1.5 or exactly 2 plays if the switch is on,
                            // while 2.1 stops.
                            if (event.values[0] > 2) { /** Com luz acima do limite o som para; no escuro ele toca. */

                                mp_stop();
                                lbl_mensagem.setText(R.string.lbl_sensor_ativo_stop);

                            } else {

                                if (switch_ligar.isChecked()) {
                                    mp_play();
                                    lbl_mensagem.setText(R.string.lbl_sensor_ativo_play);
                                }
                            }

                        }

                        // Runs on every light event regardless of flag_manual and replaces the
                        // on/off switch text with the label and the truncated reading, so 37.8 is
                        // shown as 37.
                        switch_ligar.setText(String.format("%s: %d", getString(R.string.lbl_sinal_luz),  (int) event.values[0]));

                    }
                }catch (Exception ignore){}
            }
        };

    }

    private SensorEventListener LightSensorListener;
    /**
     * Only SensorOff clears this flag. onPause leaves it set, so onResume can restore the
     * listener.
     */
    private Boolean sensor_ligado = false;

    private void SensorOn(){
        sensor_ligado = true;
        // SENSOR_DELAY_FASTEST delivers readings as often as the hardware allows.
        mgr.registerListener(LightSensorListener,light, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void SensorOff(){
        sensor_ligado = false;
        mgr.unregisterListener(LightSensorListener);
    }

    private void mp_stop() {
        // Pausing keeps the playback position, so the next mp_play resumes from there rather than
        // from the start.
        player_mp3.pause();
        icone_audio.setVisibility(View.INVISIBLE);
    }

    private void mp_play() {

        // The guard avoids restarting playback or re-showing the icon while audio is already
        // playing, since repeated sensor events can call this many times.
        if (!player_mp3.isPlaying()) {
            player_mp3.start();
            icone_audio.setVisibility(View.VISIBLE);
        }

    }

    private void init_ads(){

        try {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                                      @Override
                                      public void onAdOpened() {
                                      }

                                      @Override
                                      public void onAdFailedToLoad(int error) {
                                          // Logs only the numeric error code.
                                          Log.d("error_ads", "" + error);
                                      }
                                  }
            );
        }catch (Exception ex){
            Log.d("ADS", "falha:"+ex.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensor_ligado) SensorOn();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters without touching sensor_ligado; onResume reads that flag to decide whether
        // to register again.
        mgr.unregisterListener(LightSensorListener);

    }

    @Override
    protected void onDestroy() {
        // Frees the player before teardown, so it must not be used after this point.
        player_mp3.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops audio and clears sensor_ligado, so leaving with the back button does not leave the
        // listener registered.
        mp_stop();
        SensorOff();
        super.onBackPressed();
    }
}
