package com.linecorp.pion.promotion.internal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PromotionAdvertisingId {

    private static final String TAG = "PION_AdvertisingId";

    // com.google.android.gms.ads.identifier.internal.IAdvertisingIdService
    // com.google.android.gms.ads.identifier.AdvertisingIdClient.java 참고
    private static final String AD_INTERFACE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";
    private static final String GOOGLE_GMS_INTENT = "com.google.android.gms.ads.identifier.service.START";

    private static IBinder binder;
    private static AdvertisingConnection connection;

    private static Object object;

    static {
        object = new Object();
        binder = null;
        connection = new AdvertisingConnection();
    }

    /**
     * overriding한 함수로 비동기 방식으로 값을 반환한다.
     * @param <T> 광고 아이디 또는 인증 값을 정의한다.
     */
    public interface OnAdInfoListener<T> {
        void onResult(T t);
    }

    /**
     * ADID를 비동기 방식으로 생성, 가져오는것이 정상적인 Source Code.
     * @param context Application Context
     * @param onAdInfoListener 비동기로 값을 가져오기 위한 overriding interface
     */
    public static void getASIdentifierAsyc(final Context context, final OnAdInfoListener<String> onAdInfoListener) {
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return getASIdentifier(context);
            }

            @Override
            protected void onPostExecute(String result) {
                onAdInfoListener.onResult(result);
            }
        }.execute();
    }

    /**
     * ADID를 생성할 때 트래킹을 제한했는지 매 요청마다 인증 받기 위한 함수.
     * 비동기 방식으로 진행한다.
     * 비동기 방식이므로 오래 걸리는 UI Thread를 방지할 수 있다.
     * @param context Application Context
     * @param onAdInfoListener 비동기로 값을 가져오기 위한 overriding interface
     *
     */
    public static void getASIdentifierEnabledAsyc(final Context context, final OnAdInfoListener<Boolean> onAdInfoListener) {
        new AsyncTask<Void, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return getASIdentifierEnabled(context);

            }

            @Override
            protected void onPostExecute(Boolean result) {
                onAdInfoListener.onResult(result);
            }
        }.execute();
    }

    /**
     * 광고 아이디 생성
     * @param context
     * @return 광고 아이디
     */
    public static String getASIdentifier(final Context context) {

        synchronized (object) {

            String advertisingID = "";

            //UI Thread Checking.
            //Main Thread in current ( = check when calling ) is Main Thread-> USE IT as UI Thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return advertisingID;
            }

            try {
                // 구글플레이 서비스 통신 연결
                IBinder iBinder = getBinder(context);
                if (iBinder == null) return advertisingID;
                else {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        // Enter IPC Channel
                        data.writeInterfaceToken(AD_INTERFACE_NAME);
                        getBinder(context).transact(1, data, reply, 0);

                        reply.readException();
                        advertisingID = reply.readString();

                        //EXIT IPC Channel
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 구글플레이 서비스 통신 연결 해제
                connection.onServiceDisconnected(null);
                context.unbindService(connection);
            }
            return advertisingID;
        }
    }

    /**
     * 광고 ID 인증 허용을 했는지 만들 때마다 보는 값
     * @param context
     * @return 광고식별자 허용 값
     */
    public static boolean getASIdentifierEnabled(final Context context) {
        synchronized (object) {
            //UI Thread Checking.
            //Main Thread in current ( = check when calling ) is Main Thread-> USE IT as UI Thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }

            boolean adIdEnabled = false;
            try {
                IBinder iBinder = getBinder(context);
                if (iBinder == null) {
                    return adIdEnabled;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(AD_INTERFACE_NAME);
                    data.writeInt(1);
                    getBinder(context).transact(2, data, reply, 0);
                    reply.readException();
                    int adIdEnabledInt = reply.readInt();
                    adIdEnabled = (adIdEnabledInt != 0) ? true : false;

                } finally {
                    reply.recycle();
                    data.recycle();
                    // 구글플레이 서비스 통신 연결 해제
                    connection.onServiceDisconnected(null);
                    context.unbindService(connection);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return adIdEnabled;
        }
    }

    private static IBinder getBinder(Context context) {
        if (binder != null) {
            return binder;
        }

        boolean hasBound = false;
        Intent intent = new Intent(GOOGLE_GMS_INTENT);
        //  interface 정보를 작성해야 관련된 클래스 연결이 가능하다.
        intent.setPackage(GOOGLE_GMS_PACKAGE);

        try {
            // service와의 연결을 수신하고 해제해서 연결을 만들거나 새로운 파라미터를 수신한다.
            hasBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!hasBound || connection.getSemaphore() == null || !connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)) {
                return null;
            }
            return binder;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }
        return null;
    }

    private static final class AdvertisingConnection implements ServiceConnection {

        private static Semaphore semaphore = new Semaphore(0);

        public Semaphore getSemaphore() {
            return semaphore;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    }
}
