/*
 * Keeps an MQTT connection to a push server alive inside an Android service and hands each
 * arriving message on. Start intents carry one boolean flag, which handleStart dispatches to
 * config update, keep-alive, signal or stop handling; most paths reload the configuration from
 * private file storage, build an async client from it and connect. Three seconds after a
 * successful connect, all configured topics are subscribed at QoS 2. Failed connects and
 * subscribes are retried on main-looper handlers with growing delays while the network is up. The
 * flags connecting, subscribed and destroyed are shared state that keeps these paths from starting
 * duplicate connects or subscribes.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.BackgroundTask;
import com.belvinia.mifengapp.mifeng.models.AlarmPingSender;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.IProguardKeeper;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushService extends Service implements MqttCallback {
	private static final Logger logger = LoggerFactory
			.getLogger(PushService.class);

	/**
	 * Intent extra keys: the received topic and payload, and the flags for
	 * a configuration update and a stop request.
	 */

	public static final String ACTION_MSG_TOPIC = MainApplication.getInstance().getPackageName()
			+ ".MSGRECVD_TOPIC";
	public static final String ACTION_MSG_MESSAGE = MainApplication.getInstance().getPackageName()
			+ ".MSGRECVD_MSG";
	public static final String ACTION_MQTT_CONF_UPDATE = MainApplication.getInstance().getPackageName()
			+ ".MQTT_CONF_UPDATE";
	public static final String ACTION_MQTT_STOP = MainApplication.getInstance().getPackageName()
			+ ".MQTT_STOP";
	/**
	 * Set just before client.connect and cleared on connect success, failure, exception or
	 * connection loss; while true, initClientAndConnect keeps the current client and
	 * connectToServer starts no second connect.
	 */
	private boolean connecting = false;
	/**
	 * Created lazily in the app files directory and reused by every client initClient builds;
	 * onDestroy clears it, so a later initClient would create a new one.
	 */
	private MqttClientPersistence persistence;

	private AppFacade facade;
	private MqttAsyncClient client;
	private MqttConf mqttConf;
	private MqttConnectOptions connectOptions;
	private PushAlarmScheduler keepAliveManager;
	private MqttMessage lastMessage;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Listener work is posted here so reconnecting and subscribing run on the main looper instead
	 * of the thread that delivered the callback.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Whichever way the disconnect ends, a client is built from the current configuration and
	 * connected, so a changed server or client id always applies.
	 */
	private IMqttActionListener reconnectListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					logger.info("diconnect onSuccess, connect now  ");
					initClientAndConnect();
				}
			});

		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			logger.error("diconnect onFailure.");
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					logger.info("diconnect onSuccess, connect now  ");
					initClientAndConnect();
				}
			});
		}
	};

	/**
	 * True only after the broker acknowledges a subscribe; cleared on subscribe failure,
	 * reconnect, connection loss and disconnect. While true, subscribeTopics does nothing.
	 */
	private boolean subscribed;
	/**
	 * Set in onDestroy; both retry handlers check it so a retry still pending at that point does
	 * not reconnect.
	 */
	private boolean destroyed;
	/**
	 * Selects the subscribe retry delay; reset on success or when the network is down.
	 */
	private int subscribeRetryCount = 0;
	/**
	 * Each what=0 message is one delayed subscribe retry sent by scheduleSubscribeRetry.
	 */
	private Handler subscribeRetryHandler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			logger.info("start retry subscribeTopics");
			if (!destroyed) {
				subscribeTopics();
			}
		}

	};

	private IMqttActionListener subscribeListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			// Drops any pending retry so a success that arrives late does not trigger an extra
			// subscribe.
			subscribeRetryHandler.removeMessages(0);
			logger.debug("Subscribed onSuccess, topic: "
					+ mqttConf.getTopics().toString());
			subscribed = true;
			subscribeRetryCount = 0;
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			logger.debug("Subscribed failed, topic: " + mqttConf.getTopics().toString());
			subscribed = false;
			scheduleSubscribeRetry();
		}
	};

	private IMqttActionListener publishListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			logger.info("public onSuccess, topics:"
					+ (asyncActionToken.getTopics() == null ? "" : asyncActionToken
							.getTopics().toString()));
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			logger.info("public onFailure, topics:"
					+ (asyncActionToken.getTopics() == null ? "" : asyncActionToken.getTopics().toString()));
		}
	};
	private IMqttActionListener connectListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			logger.info("Connect to server onSuccess, call subscribeTopics now");
			connectRetryHandler.removeMessages(0);
			// Subscribing waits 3000 ms after the connect succeeds.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					subscribeTopics();
				}
			}, 3000l);

			// Resetting the count makes the next run of failures start again at the 1 s delay.
			connectRetryCount = 0;
			connecting = false;
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			logger.error("Connect to server onFailure, exception: ", exception);
			// Cleared before scheduling so the retried connectToServer is not blocked by the
			// pending-connect guard.
			connecting = false;
			scheduleConnectRetry();
		}
	};
	private int connectRetryCount = 0;
	/**
	 * Each what=0 message is one delayed connect attempt; it calls connectToServer, so it reuses
	 * the current client instead of building a new one.
	 */
	private Handler connectRetryHandler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			logger.info("start retry connect to server");
			if (!destroyed) {
				connectToServer();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		logger.debug("onCreate");
		facade = AppFacade.instance();
		connectOptions = new MqttConnectOptions();
		// With a persistent session the broker keeps this client id's subscriptions and queued QoS
		// 1 and 2 messages across reconnects; the keep-alive interval is 240 seconds.
		connectOptions.setCleanSession(false);
		connectOptions.setKeepAliveInterval(240);
		// Foreground only below API 18 or from API 26; from API 26 a service started with
		// startForegroundService must call startForeground soon after it starts.
		if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				|| (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			startForeground(R.id.push_service, foregroundNotification(this));
		}
		keepAliveManager = new PushAlarmScheduler(PushService.this);
		keepAliveManager.schedule();
		// The configuration must be loaded first, since initClientAndConnect builds no client
		// without a client id.
		loadMqttConfig();
		initClientAndConnect();
	}

	/**
	 * Starts the service; a non-empty action is set as a true boolean extra.
	 */
	public static void launch(String action) {
		try {
			Intent service = new Intent(MainApplication.getInstance(), PushService.class);
			if (!TextUtils.isEmpty(action)) {
				service.putExtra(action, true);
			}
			service.setAction("start");
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				MainApplication.getInstance().startForegroundService(service);
			} else {
				MainApplication.getInstance().startService(service);
			}
		} catch (Exception e) {
			logger.error("startPushService error:", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("onStartCommand");
		handleStart(intent);
		// START_STICKY lets the system recreate the service after killing it and call
		// onStartCommand with a null intent, which handleStart treats as a normal start.
		return START_STICKY;
	}

	private synchronized void handleStart(Intent intent) {
		logger.info("doStartCommand");

		// skip mqtt connection if no authentication
		if (!facade.getUserService().isAuthenticated()) {
			logger.debug("Skip to start PushService because of no authentication.");
			stopPushService();
			return;
		}
		if (intent != null) {
			// Only the first flag found is handled; for example an intent with both the
			// config-update and stop flags only reloads the configuration.
			if (intent.getBooleanExtra(ACTION_MQTT_CONF_UPDATE, false)) {
				handleConfigUpdate();
			} else if (intent.getBooleanExtra(
					AvatarUtils.BroadcastActions.mqttServiceKeepAliveAction, false)) {
				handleKeepAlive();
			} else if (intent.getBooleanExtra(
					AvatarUtils.BroadcastActions.mqttSignalAction, false)) {
				handleSignal();
			} else if (intent.getBooleanExtra(ACTION_MQTT_STOP, false)) {
				handleStop();
			} else {
				logger.info("doStartCommand intent extra null,  normal start");
				// Normal start: offline means reload and connect; online means subscribe, which
				// does nothing if already subscribed.
				if (!isOnline()) {
					loadMqttConfig();
					initClientAndConnect();
				} else {
					subscribeTopics();
				}
				keepAliveManager.schedule();
			}

		} else {// intent null
			logger.info("doStartCommand normal start intent null, isOnline:"
					+ isOnline());
			if (!isOnline()) {
				loadMqttConfig();
				initClientAndConnect();
			} else {
				subscribeTopics();
			}
			keepAliveManager.schedule();
		}

	}

	private void handleConfigUpdate() {
		boolean isUpdated = loadMqttConfig();
		logger.info("onMqttConfigUpdated: " + isUpdated + " client null: "
				+ (client == null) + " inOnline: " + isOnline());
		// With a client but no change, or a change while offline, nothing happens here; a changed
		// configuration then takes effect at the next initClientAndConnect from a keep-alive or
		// normal start.
		if (client == null) {
			initClientAndConnect();
		} else if (isUpdated && isOnline()) {
			reconnect();
		}
	}

	private void handleKeepAlive() {
		logger.info("onKeepAction, isOnline: " + isOnline() + "  ");
		keepAliveManager.schedule();
		if (!isOnline()) {
			loadMqttConfig();
			initClientAndConnect();
		}else{
			subscribeTopics();
		}
	}

	private void handleSignal() {
		logger.info("onSignalAction, isOnline: " + isOnline()
				+ "  client null: " + (client == null));
		// A changed server or client id is not applied here when a client exists, since
		// connectToServer reuses it; only the new user name and password set on connectOptions
		// take effect.
		loadMqttConfig();
		if (client == null) {
			initClientAndConnect();
		} else {
			connectToServer();
		}
	}

	private void handleStop() {
		logger.info("onStopAction");
		disconnectFromServer();
		stopPushService();
	}

	/**
	 * Without a client nothing happens; if it is not connected a client for the current
	 * configuration connects directly, otherwise the call with reconnectListener does so afterwards.
	 */
	private void reconnect() {
		logger.error("reconnecting, client null: " + (client == null)
				+ "  isOnline: " + isOnline());
		if (client != null) {
			// Cleared so the subscribe after the new connect actually runs.
			subscribed = false;
			if (!client.isConnected()) {
				initClientAndConnect();
			} else {
				try {
					// Disconnects with a 20 s quiesce timeout; reconnectListener then builds and
					// connects a new client on either outcome.
					client.disconnect(20000L, null, reconnectListener);
				} catch (MqttException e) {
					logger.error("reconnect, diconnect failed  ", e);
				}
			}
		}

	}

	private void initClientAndConnect() {
		logger.debug("initClientAndConnectToServer  mqttConf: "+(mqttConf==null?"null":mqttConf.toString()));
		// With no configuration or no client id, or while a connect is pending, no new client is
		// built and any earlier client is connected instead.
		if (mqttConf != null && mqttConf.getClientId() != null && !connecting) {
			initClient();
		}
		if (client != null) {
			connectToServer();
		}
	}

	private void stopPushService() {
		facade.getGlobalStorage().setPushServiceStarted(false);
		stopSelf();
	}

	private void initClient() {
		logger.debug("initMqttclient null:" + (client == null));
		if (persistence == null) {
			persistence = new MqttDefaultFilePersistence(this.getFilesDir()
					.getAbsolutePath());
		}
		// The old client's callback is detached before closing so it no longer reports lost
		// connections or messages to this service.
		if (client != null) {
			client.setCallback((MqttCallback) null);
			try {
				client.close();
			} catch (MqttException e) {
				logger.error("MQTT client close failed.", e);
			}
		}
		try {
			client = new MqttAsyncClient(mqttConf.getServer(),
					mqttConf.getClientId(), persistence, new AlarmPingSender(
							PushService.this));
		} catch (MqttException e) {
			logger.error("Fail to initial MQTT client with " + mqttConf.getServer()
					+ " and clientId " + mqttConf.getClientId(), e);
		}
	}

	/**
	 * Returns true only when the stored configuration has a client id and differs from the current
	 * one by equals. Without a client id the current configuration is kept. Read errors return
	 * false, including a null result, which throws at toString and is caught.
	 */
	private boolean loadMqttConfig() {
		boolean hasChanged = false;
		try {
			MqttConf configNew = facade.getFileHelper()
					.readPrivate("mqtt", MqttConf.class);
			logger.debug("initMqttConfig configNew:" + configNew.toString()
					+ "  old:" + mqttConf);
			if (configNew.getClientId() == null) {
				hasChanged = false;
				logger.debug("Skip connection because MQTT configuration file is not ready.");
			} else if (!configNew.equals(mqttConf)) {
				mqttConf = configNew;
				hasChanged = true;
				// connectOptions is updated in place, so the next connect of whatever client
				// exists sends the new credentials.
				connectOptions.setUserName(mqttConf.getUsername());
				String password = mqttConf.getPassword();
				// A fixed default is used so setPassword never gets a null string.
				if (password == null) {
					password = "MQTT_DEFAULT_PASSWORD_PLACEHOLDER";
				}
				connectOptions.setPassword(password.toCharArray());
				logger.debug("MQTT configuration updated.");
			} else {
				logger.debug("No need to update MQTT configuration.");
			}
		} catch (Exception e) {
			logger.error("Read MQTT configuration error.", e);
			hasChanged = false;
		}
		return hasChanged;
	}

	@Override
	public void onDestroy() {
		logger.debug("onDestroy");
		// Read before cleanup: if the started flag is still set, the service was not stopped
		// through stopPushService, and onFinally relaunches it after the disconnect.
		final boolean started = facade.getGlobalStorage().isPushServiceStarted();
		releaseWakeLock();
		destroyed = true;
		subscribeRetryHandler.removeMessages(0);
		connectRetryHandler.removeMessages(0);
		// Detaching the callback first keeps the disconnect from reporting back into this
		// destroyed service.
		new BackgroundTask<Void>() {
			@Override
			public Void call() {
				if (client != null) {
					client.setCallback((MqttCallback) null);
				}
				persistence = null;
				disconnectFromServer();

				return null;
			}

			@Override
			protected void onFinally() {
				logger.debug("onFinally started:" + started);
				if (started) {
					launch(null);
				}
			}
		}.execute();
		keepAliveManager.cancel();
		// Turn off the notification when the service is stopped.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			stopForeground(true);
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Cleared so a scheduled retry can start a connect.
		connecting = false;
		// The wake lock, capped at 5 s, keeps the CPU awake while deciding whether to retry.
		acquireWakeLock();
		logger.debug("Connection to the server[" + mqttConf.getServer()
				+ "] lost.");
		subscribed = false;
		try {
			// Without network no retry is scheduled; a later keep-alive or signal start
			// reconnects.
			if (!facade.getNetworkHelper().isConnected()) {
				logger.debug("Waiting for network available before reconnect.");
			} else {
				scheduleConnectRetry();
			}
		} finally {
			releaseWakeLock();
		}
	}

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
		// Without authentication the service stops itself and the message is dropped.
		if (!facade.getUserService().isAuthenticated()) {
			stopPushService();
			logger.info("messageArrived, skip this message because of no authentication.");
			return;
		} else {
			acquireWakeLock();
			try {
				Intent service = new Intent(this, PushTransferService.class);
				service.putExtra(ACTION_MSG_TOPIC, topic);
				// The raw payload bytes go as an extra; PushTransferService rebroadcasts all
				// extras of this intent.
				service.putExtra(ACTION_MSG_MESSAGE, mqttMessage.getPayload());
				service.setAction("start");
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					MainApplication.getInstance().startForegroundService(service);
				} else {
					MainApplication.getInstance().startService(service);
				}
				// Decoded with the platform default charset only for the debug log.
				String payload = new String(mqttMessage.getPayload());
				logger.debug("Receive message: " + topic + ":" + payload + "  size:"
						+ payload.getBytes().length);
				ChatSyncManager.logError("fixKa",
						"  new MessageReceiver().onReceive(getApplicationC  \uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01  ");
				// The same intent is also handed directly to a MessageReceiver inside this
				// process.
				new MessageReceiver().handleIntent(getApplication(), service);

			} catch (Exception e) {
				logger.error("start PushTransferService error, " + e);
			}
			// Reached after the catch as well, so the lock is released even when forwarding
			// throws.
			releaseWakeLock();
		}
	}

	private void acquireWakeLock() {
		logger.info("acquire wakelock");
		if (wakeLock == null) {
			// this is lazy
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may be off.
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					(PushService.class.getName() + "LOAD_MESSAGE"));
		}
		try {
			// The 5000 ms timeout releases the lock on its own if release is never reached.
			wakeLock.acquire(5000l);
		} catch (Exception e) {
			logger.error("acquire wakelock failed, " + e);
		}
	}

	private void releaseWakeLock() {
		logger.info("release wakelock");
		// The timed acquire may already have expired; releasing a lock that is not held throws,
		// hence the isHeld check.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void subscribeTopics() {
		logger.info("subscribeTopics  subscribed: " + subscribed
				+ " isOnline: " + isOnline());
		if (!subscribed) {
			try {
				// Every topic is requested at QoS 2 (exactly once); for example topics [a, b] give
				// qos [2, 2].
				String[] topics = mqttConf.getTopics().toArray(
						new String[mqttConf.getTopics().size()]);
				int[] qos = new int[topics.length];
				for (int i = 0; i < qos.length; i++) {
					qos[i] = 2;
				}

				// subscribed is only set by subscribeListener when the broker answers, so a second
				// call before that answer sends another subscribe.
				client.subscribe(topics, qos, null, subscribeListener);
				logger.debug("Subscribed topics: " + mqttConf.getTopics().toString());
			} catch (MqttException e) {
				subscribed = false;
				scheduleSubscribeRetry();
				logger.error("Subscribe " + mqttConf.getTopics() + " fail. Retry when next signal comes.", e);
			}
		}
	}

	private void scheduleSubscribeRetry() {
		if (facade.getNetworkHelper().isConnected()) {
			long retryAfter;
			// Delay by count: 0 gives 1 s, 1 gives 5 s, 2 gives 20 s, 3 or more gives 120 s; the
			// fourth failure in a row and all later ones wait two minutes.
			switch (subscribeRetryCount) {
			case 0:
				retryAfter = 1000;
				break;
			case 1:
				retryAfter = 5000;
				break;
			case 2:
				retryAfter = 20000;
				break;
			default:
				retryAfter = 120000;
			}
			subscribeRetryCount++;
			logger.info("retryCount: " + subscribeRetryCount
					+ "  retry subscribe after: " + retryAfter);
			subscribeRetryHandler.sendEmptyMessageDelayed(0, retryAfter);
		} else {
			logger.info("network unavailable, don't retry subcribe and wait for the network signal.");
			subscribeRetryCount = 0;
		}
	}

	/**
	 * Synchronized with handleStart, so start intents and retries cannot run a connect check at
	 * the same time.
	 */
	private synchronized void connectToServer() {
		try {
			// onDestroy reads this flag to decide whether to relaunch; stopPushService clears it.
			if (!facade.getGlobalStorage().isPushServiceStarted()){
				facade.getGlobalStorage().setPushServiceStarted(true);
			}
			logger.info("connectToServer isOnline: " + isOnline()
					+ " isConnecting: " + connecting);
			// The callback is set before connecting so connectionLost and messageArrived from this
			// client reach this service.
			if (!isOnline() && !connecting) {
				client.setCallback(this);
				connecting = true;
				//connect with the new mqtt config
				client.connect(connectOptions, null, connectListener);

				logger.debug("MQTT client connected to server "
						+ mqttConf.getServer() + ", clientId "
						+ mqttConf.getClientId());
			}
		} catch (MqttException e) {
			logger.warn("Fail to connect to server "
					+ mqttConf.getServer() + ". We're going to retry when next signal comes.", e);
			// No retry is scheduled on this path; the next retry message or start intent tries
			// again.
			connecting = false;
		}
	}

	private void scheduleConnectRetry() {
		if (facade.getNetworkHelper().isConnected()) {
			long retryAfter;
			switch (connectRetryCount) {
			case 0:
				retryAfter = 1000;
				break;
			case 1:
				retryAfter = 5000;
				break;
			case 2:
				retryAfter = 20000;
				break;
			default:
				retryAfter = 120000;
			}
			// Counting stops growing the delay after three steps; connectListener resets it on
			// success.
			connectRetryCount++;
			logger.info("retryCount: " + connectRetryCount
					+ "  retry connect to server after: " + retryAfter);
			connectRetryHandler.sendEmptyMessageDelayed(0, retryAfter);
		} else {
			logger.info("network unavailable, don't retry and wait for the network signal.");
			connectRetryCount = 0;
		}
	}

	/**
	 * A client that is not connected only has its callback detached; a connected one unsubscribes
	 * all topics, then disconnects, and its callback is detached whatever either call throws.
	 */
	private void disconnectFromServer() {
		if (client == null) {
			return;
		}
		if (!client.isConnected()) {
			client.setCallback((MqttCallback) null);
		} else {
			try {
				client.unsubscribe(mqttConf.getTopics().toArray(
						new String[mqttConf.getTopics().size()]));
			} catch (MqttException e) {
				logger.error("Fail to publish off message to server.", e);
			} finally {
				subscribed = false;
				lastMessage = null;
				try {
					disconnectClient();
				} catch (MqttException e) {
					logger.error("MQTT client disconnect failed.", e);
				} finally {
					client.setCallback((MqttCallback) null);
				}
			}
		}

	}

	private void disconnectClient() throws MqttException {
		client.disconnect();
		logger.debug("MQTT client disconneted from server "
				+ mqttConf.getServer());
	}

	/**
	 * True only with a client that reports an established connection; a connect still pending
	 * counts as offline.
	 */
	private boolean isOnline() {
		return (client != null) && client.isConnected();
	}

	@Override
	public void deliveryComplete(final IMqttDeliveryToken token) {
		try {
			String[] topics = token.getTopics();
			logger.debug("One new message delivered[content="
					+ token.getMessage() + ", topics="
					+ (topics != null ? Arrays.asList(topics) : null) + "].");
		} catch (MqttException e) {
			logger.warn("One new message delivered[topics=" + token.getTopics()
					+ "].", e);
		}
	}

	/**
	 * MQTT连接配置信息
	 *
	 */
	public static final class MqttConf implements IProguardKeeper {
		public static final String PLATFORM_MQTT = "MQTT";
		private String server;
		private String clientId;
		private List<String> topics;
		private String userName;
		private String password;
		private String pushPlatform;
		private String alias;

		/**
		 * Leaves every field null.
		 */
		MqttConf() {
		}

		public MqttConf(String mqttServer, String clientId, List<String> topic,
						String name, String password, String platForm, String alias) {
			this.server = mqttServer;
			this.clientId = clientId;
			this.topics = topic;
			this.userName = name;
			this.password = password;
			this.pushPlatform = platForm;
			this.alias = alias;
		}

		public String getServer() {
			return server;
		}

		public String getClientId() {
			return clientId;
		}

		public List<String> getTopics() {
			return topics;
		}

		public String getUsername() {
			return userName;
		}

		public String getPassword() {
			return password;
		}

		public String getPushPlatform() {
			return pushPlatform;
		}

		public String getAlias() {
			return alias;
		}

		/**
		 * Combines the same seven fields equals compares, keeping hashCode consistent with it.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((clientId == null) ? 0 : clientId.hashCode());
			result = prime * result
					+ ((password == null) ? 0 : password.hashCode());
			result = prime * result
					+ ((server == null) ? 0 : server.hashCode());
			result = prime * result
					+ ((topics == null) ? 0 : topics.hashCode());
			result = prime * result
					+ ((userName == null) ? 0 : userName.hashCode());
			result = prime * result
					+ ((pushPlatform == null) ? 0 : pushPlatform.hashCode());
			result = prime * result + ((alias == null) ? 0 : alias.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof MqttConf))
				return false;
			MqttConf other = (MqttConf) obj;
			if (clientId == null) {
				if (other.clientId != null)
					return false;
			} else if (!clientId.equals(other.clientId))
				return false;
			if (password == null) {
				if (other.password != null)
					return false;
			} else if (!password.equals(other.password))
				return false;
			if (server == null) {
				if (other.server != null)
					return false;
			} else if (!server.equals(other.server))
				return false;
			if (topics == null) {
				if (other.topics != null)
					return false;
			} else if (!topics.equals(other.topics))
				return false;
			if (userName == null) {
				if (other.userName != null)
					return false;
			} else if (!userName.equals(other.userName))
				return false;
			if (pushPlatform == null) {
				if (other.pushPlatform != null)
					return false;
			} else if (!pushPlatform.equals(other.pushPlatform))
				return false;
			if (alias == null) {
				if (other.alias != null)
					return false;
			} else if (!alias.equals(other.alias))
				return false;
			return true;
		}

		/**
		 * User name and password are left out, so the configuration logs in loadMqttConfig and
		 * initClientAndConnect do not contain them.
		 */
		@Override
		public String toString() {
			return "MqttConf [server=" + server + ", clientId=" + clientId
					+ ", topics=" + topics + ", pushPlatform=" + pushPlatform
					+ ", alias=" + alias + "]";
		}
	}

	/** The notification a push service enters the foreground with; from API 26 it needs a channel. */
	static Notification foregroundNotification(Context context) {
		// Below API 26 no channel exists, so a bare notification is returned.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification();
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second one, so each service
		// creation can call this.
		nm.createNotificationChannel(new NotificationChannel("push_service", "Push",
				NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(context, "push_service").build();
	}
}
