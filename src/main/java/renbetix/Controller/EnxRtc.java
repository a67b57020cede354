/*
 * Builds an EnxRoom tied to the caller's activity and observers, joins it once, and runs client
 * diagnostics and bitrate tests through a shared EnxWebRtcTroubleShooter fragment. The observer
 * constructors store the observers through init and then call configureRoom. The one-argument
 * constructor does neither, so joinRoom needs one of the other constructors. The diagnostics and
 * bitrate paths follow the same flow: they check permissions and the argument, and report any
 * failure to the matching observer. The first call adds the fragment. The test starts only after
 * the fragment reports that it is available and the listener is attached.
 */
package renbetix.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnxRtc {

    private Activity activity;
    private EnxStream localStream;
    private EnxRoomObserver mEnxRoomObserver;
    private  EnxStreamObserver mEnxStreamObserver;
    private EnxRoom enxRoom;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private  EnxTroubleShooterObserver mEnxTroubleShooterObserver;
    private EnxClientBitrateObserver mEnxClientBitrateObserver;
    /**
     * Static, so one fragment is shared by all EnxRtc instances. The branch in the test methods is
     * chosen by the static field of the same name on EnxWebRtcTroubleShooter, not by this one.
     */
    static EnxWebRtcTroubleShooter enxWebRtcTroubleShooter;

    public void setEnxTroubleShooterObserver(EnxTroubleShooterObserver enxTroubleShooterObserver) {
        this.mEnxTroubleShooterObserver = enxTroubleShooterObserver;
    }

    public void setEnxClientBitrateObserver(EnxClientBitrateObserver enxClientBitrateObserver) {
        this.mEnxClientBitrateObserver = enxClientBitrateObserver;
    }

    /**
     * Stores only the activity and creates no room. Diagnostics and bitrate tests work once their
     * observers are set through the setters.
     */
    public EnxRtc(Activity activity) {
        this.activity = activity;
    }

    public  EnxRtc (Activity activity,  EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver){
            init(activity,enxRoomObserver,enxStreamObserver);
        configureRoom();
    }

    public  EnxRtc (Activity activity,  EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver,  EnxAdvancedOptionsObserver enxAdvancedOptionsObserver){
        init(activity,enxRoomObserver,enxStreamObserver);
        // The advanced observer must be stored before configureRoom, because it decides which
        // EnxRoom constructor is used.
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        configureRoom();
    }

    public  EnxRtc (Activity activity,  EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver,
                    EnxAdvancedOptionsObserver enxAdvancedOptionsObserver, EnxScreenShotObserver enxScreenShotObserver){
        init(activity,enxRoomObserver,enxStreamObserver);
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
        // Stored before configureRoom, which passes it on to the room. It stays null in the other
        // constructors.
        mEnxScreenShotObserver = enxScreenShotObserver;
        configureRoom();
    }
    private void init(Activity activity,  EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver){
        this.activity = activity;
        this.mEnxStreamObserver = enxStreamObserver;
        this.mEnxRoomObserver = enxRoomObserver;
    }

    /**
     * The first call builds the local stream from publishStreamInfo before connecting. Later calls
     * return the same stream and do not connect again, until destroy clears it.
     */
    public EnxStream joinRoom (String token, JSONObject publishStreamInfo,
                               JSONObject roomInfo, JSONArray  advanceOptions){
        if(localStream == null){
            localStream = enxRoom.initLocalStream(publishStreamInfo);
            enxRoom.connect(token, roomInfo, advanceOptions);
        }
        return localStream;
    }

    private void configureRoom(){
        // With an advanced observer the three-argument EnxRoom constructor is used; otherwise the
        // room gets only the room and stream observers.
        if(mEnxAdvancedOptionsObserver!= null){
            enxRoom = new EnxRoom(mEnxRoomObserver,mEnxStreamObserver,mEnxAdvancedOptionsObserver);
        }else {
            enxRoom = new EnxRoom(mEnxRoomObserver,mEnxStreamObserver);
        }
        // The room is initialised with the activity first, then given a back-reference to this
        // object and the screenshot observer, which may be null.
        enxRoom.init(activity);
        enxRoom.setRtcObject(this);
        enxRoom.setScreenShotObserver(mEnxScreenShotObserver);
    }

    /**
     * Only drops the references. Because enxRoom becomes null too, a later joinRoom cannot create
     * a new stream on this object.
     */
    protected void destroy(){
        if(localStream !=null){
            localStream = null;
        }
        if(enxRoom !=null){
            enxRoom = null;
        }
    }
    public void clientDiagnostics(JSONObject jsonObject) {

        try {
            // Checks run in order: camera, then microphone, then the argument. The first failure
            // is reported with result 0 and a message, and the method returns. If the
            // troubleshooter observer is null, the call throws, and the exception is caught and
            // logged below.
            int cameraPermission = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
            int microphonePermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

            if (cameraPermission!= PackageManager.PERMISSION_GRANTED) {
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","Camera Access denied");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(error);
                return;
            }else if(microphonePermission!=PackageManager.PERMISSION_GRANTED){
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","Microphone Access denied");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(error);
                return;
            }
            else if(jsonObject == null){
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","No required parameter provided");
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(error);
                return;
            }
           else if(EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter==null) {
                View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(view.getId(), enxWebRtcTroubleShooter, "fileShare-fragment").commit();
                enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                     // The listener is attached before the test starts. If the observer is unset
                     // it is skipped quietly, and the test still runs with no one receiving its
                     // results.
                     setPreCallTestListener();
                        enxWebRtcTroubleShooter.performPreCallTest(jsonObject);
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        // When the fragment is destroyed, it is removed through the shared static
                        // reference.
                        if (enxWebRtcTroubleShooter != null) {
                            enxWebRtcTroubleShooter.removeFragment();
                        }
                    }
                });
            } else {
                // The fragment already exists, so the listener is re-attached and the test starts
                // at once.
                setPreCallTestListener();
                enxWebRtcTroubleShooter.performPreCallTest(jsonObject);
            }
        }catch (Exception e) {
            Log.e("Exception", e.getMessage());

        }
    }
    /**
     * Same flow as clientDiagnostics, but failures and results go to mEnxClientBitrateObserver,
     * and the fragment runs clientBitrate. Both paths add the fragment under the same tag.
     */
    public void clientBitrate(JSONObject jsonObject) {

        try {
            int cameraPermission = PermissionChecker.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
            int microphonePermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);

            if (cameraPermission!= PackageManager.PERMISSION_GRANTED) {
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","Camera Access denied");
                mEnxClientBitrateObserver.onClientBitrateFailed(error);
                return;
            }else if(microphonePermission!=PackageManager.PERMISSION_GRANTED){
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","Microphone Access denied");
                mEnxClientBitrateObserver.onClientBitrateFailed(error);
                return;
            }
            else if(jsonObject == null){
                JSONObject error= new JSONObject();
                error.put("result",0);
                error.put("msg","No required parameter provided");
                mEnxClientBitrateObserver.onClientBitrateFailed(error);
                return;
            }
           else if(EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter==null) {
                View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                enxWebRtcTroubleShooter = EnxWebRtcTroubleShooter.newInstance();
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(view.getId(), enxWebRtcTroubleShooter, "fileShare-fragment").commit();
                enxWebRtcTroubleShooter.setFileListener(new EnxWebRtcTroubleShooter.FileShareChannel() {
                    @Override
                    public void onFragmentAvailable() {
                        setClientBitrateListener();
                        enxWebRtcTroubleShooter.clientBitrate(jsonObject);
                    }

                    @Override
                    public void onFragmentDestroyed() {
                        if (enxWebRtcTroubleShooter != null) {
                            enxWebRtcTroubleShooter.removeFragment();
                        }
                    }
                });
            } else {
                setClientBitrateListener();
                enxWebRtcTroubleShooter.clientBitrate(jsonObject);
            }
        }catch (Exception e) {
            Log.e("Exception", e.getMessage());

        }
    }

    /**
     * Forwards the four diagnosis callbacks to the observer. It does nothing when either the
     * observer or the fragment is missing.
     */
    private void setPreCallTestListener() {
            if(mEnxTroubleShooterObserver == null){
               return;
            }

            if(enxWebRtcTroubleShooter == null){
               return;
            }

        enxWebRtcTroubleShooter.setPreCallTestListener(new EnxWebRtcTroubleShooter.PreCallTestListener() {
            @Override
            public void onClientDiagnosisFailed(JSONObject error) {
                mEnxTroubleShooterObserver.onClientDiagnosisFailed(error);
            }

            @Override
            public void onClientDiagnosisStopped(JSONObject jsonObject) {
                mEnxTroubleShooterObserver.onClientDiagnosisStopped(jsonObject);
            }

            @Override
            public void onClientDiagnosisFinished(JSONObject jsonObject) {
                Log.d("Finished123",jsonObject.toString()+"");
                mEnxTroubleShooterObserver.onClientDiagnosisFinished(jsonObject);
            }

            @Override
            public void onClientDiagnosisStatus(JSONObject jsonObject) {
                mEnxTroubleShooterObserver.onClientDiagnosisStatus(jsonObject);
            }
        });
    }

    /**
     * Forwards the bitrate finished and status callbacks. It does nothing when either the observer
     * or the fragment is missing.
     */
    private void setClientBitrateListener() {
        if(mEnxClientBitrateObserver == null){
            return;
        }

        if(enxWebRtcTroubleShooter == null){
            return;
        }

        enxWebRtcTroubleShooter.setmClientBitrateListener(new EnxWebRtcTroubleShooter.ClientBitrateListener() {
            @Override
            public void onClientBitrateFinished(JSONObject jsonObject) {
                mEnxClientBitrateObserver.onClientBitrateFinished(jsonObject);
            }

            @Override
            public void onClientBitrateStatus(JSONObject jsonObject) {
                mEnxClientBitrateObserver.onClientBitrateStatus(jsonObject);
            }
        });
    }


}
