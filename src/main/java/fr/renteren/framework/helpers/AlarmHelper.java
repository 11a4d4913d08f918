/*
 * Schedules AlarmManager alarms for per-message scheduled sends, a delayed send report, the
 * repeating poll for new SMS, orchestrator wake-ups, and the heartbeat ping and pong check. Each
 * method builds a broadcast PendingIntent and registers it. Its request code and intent decide
 * whether a new call replaces an earlier alarm. Scheduled sends use wall-clock time (RTC_WAKEUP),
 * while all other alarms count from elapsed time since boot, so wall-clock changes don't move
 * them.
 */
package fr.renteren.framework.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import fr.renteren.Profiles;
import fr.renteren.core.AlarmHelperCommon;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.HeartbeatGcmPingSenderBroadcastReceiver;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.HeartbeatGcmPongCheckerBroadcastReceiver;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.OrchestratorWakerBReceiver;
import fr.renteren.framework.broadcastReceiver.alarmReceiver.wakeful.SendReportTransmissionBReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmHelper extends AlarmHelperCommon {
	public static final String TAG = AlarmHelper.class.getSimpleName();

	public static void setupScheduledSmsSending(Date formatedDate_, long sms__id_, Context context_) {
		// A Date already holds an absolute instant, so the default time zone does not change
		// getTimeInMillis; the Calendar only turns the Date into epoch milliseconds for the
		// overload below.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		// assumes you already have a date
		calendar.setTime(formatedDate_);

		setupScheduledSmsSending(calendar.getTimeInMillis(), sms__id_, context_);
	}
	
	public static void setupScheduledSmsSending(long millis_, long sms__id_, Context context_) {
		/* Bundle to pass to the intent */
		Bundle bundle = new Bundle();
		bundle.putString("sms__id", String.valueOf(sms__id_));

		Intent intent_ = new Intent("fr.renteren.SEND_SCHEDULED_SMS");
		intent_.putExtra("the_bundle", bundle);

		// The message id, cast to int, is the request code, so each message gets its own
		// PendingIntent. FLAG_CANCEL_CURRENT cancels any earlier one for the same id, so
		// rescheduling a message drops its previous alarm. Ids outside the int range are truncated
		// by the cast.
		PendingIntent sender = PendingIntent.getBroadcast(context_, (int) sms__id_, intent_, PendingIntent.FLAG_CANCEL_CURRENT);

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);

		if (Profiles.INFO) {
			// to preview the time/day
			long nowInMillis = System.currentTimeMillis();
			// Seconds until the alarm, used only for the log; the value is negative when millis_
			// is already past, and AlarmManager then fires at once.
			long sleepTime = (millis_ - nowInMillis) / 1000;
			if (Profiles.INFO)
				Log.i(TAG, "★ I will sleep: " + sleepTime + " sec ~ " + sleepTime / 60 + " min before wake up scheduledSMS service");
		}

		am.set(AlarmManager.RTC_WAKEUP, millis_, sender);
	}

    public static void setupFinalSendReportTransmission(long parent__id, Context context_) {
		if (Profiles.INFO)
			Log.i(TAG, "★ Setting up alarm for send report transmission");

		int requestCode = (int) parent__id;
        Intent intent = new Intent(context_, SendReportTransmissionBReceiver.class);
        intent.putExtra("fr.renteren.parent__id", parent__id);

		long nowInMillis = SystemClock.elapsedRealtime();

		PendingIntent sender = PendingIntent.getBroadcast(context_, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);

		// The report alarm fires 30 seconds after this call; its request code is the parent id, so
		// there is one pending report per parent.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nowInMillis + 30000, sender);
	}
	
	public static void setupGetNewAlarm(Context context_, boolean onBoot_) {
		if (Profiles.INFO)
			Log.i(TAG, "★ Setting up a get new alarm manager");

		Intent intent = new Intent("fr.renteren.GET_NEW_SMS");
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for polling, so
		// each call replaces the previous repeating alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(context_, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long pollFreq = PrefReaderHelper.getPollFreqFromPreferences(context_);
		long nowInMillis = SystemClock.elapsedRealtime();
		long firstPollTime;
		// On boot the first poll is immediate; otherwise it waits one interval. For example, a
		// pollFreq of 300000 ms polls first 5 minutes from now and then every 5 minutes.
		if (onBoot_) {
			firstPollTime = nowInMillis;
		} else {
			firstPollTime = nowInMillis + pollFreq;
		}

		AlarmManager am = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstPollTime, pollFreq, sender);
	}

	public static void postponeOrchestrator(Context context_, long seconds_) {
		if (Profiles.INFO)
			Log.i(TAG, "★ Setup an alarm to wake up the sendEngine in " + seconds_ + " seconds");

		// A fixed request code means only one orchestrator wake-up is pending at a time; a later
		// call moves it.
		int code = 41;// TODO move this elsewhere
		Intent intent = new Intent(context_, OrchestratorWakerBReceiver.class);

		long nowInMillis = SystemClock.elapsedRealtime();

		PendingIntent sender = PendingIntent.getBroadcast(context_, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long futureAlarmTime = nowInMillis + seconds_ * 1000;

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);

		// From KitKat on, set() may be delivered late, so setExact keeps the requested delay; for
		// example, 90 seconds_ gives now + 90000 ms.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureAlarmTime, sender);
		}else{
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureAlarmTime, sender);
		}
	}

	// do an heartbeat each 15 minutes
	public static void setupHeartbeatGCM(Context context){
		setupHeartbeatGCM(TimeUnit.MINUTES.toMillis(15), context);
	}
	public static void setupHeartbeatGCM(long heartBeatFreq, Context context) {
		if (Profiles.INFO)
			Log.i(TAG, "★ Setting up alarm to do heartbeat GCM");

		Intent intent = new Intent(context, HeartbeatGcmPingSenderBroadcastReceiver.class);
		long nowInMillis = SystemClock.elapsedRealtime();
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long futureAlarmTime=nowInMillis + heartBeatFreq;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This is a one-shot alarm; a further heartbeat happens only if setupHeartbeatGCM is
		// called again.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureAlarmTime, sender);
	}

	public static void cancel_alarm_to_check_if_pong_was_received(Context context_) {
		if (Profiles.INFO)Log.i(TAG, "★ Cancelling alarm to check if pong was received.");
		// Rebuilds the same PendingIntent that setup_alarm_to_check_if_pong_was_received registers
		// (request code 0, same receiver class) and cancels it, so that pending check is no longer
		// delivered.
		PendingIntent sender = PendingIntent.getBroadcast(context_, 0, new Intent(context_, HeartbeatGcmPongCheckerBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		sender.cancel();
	}
	public static void setup_alarm_to_check_if_pong_was_received(Context context) {
		if (Profiles.INFO)
			Log.i(TAG, "★ Setting up alarm to check if pong was received.");
		Intent intent = new Intent(context, HeartbeatGcmPongCheckerBroadcastReceiver.class);
		long nowInMillis = SystemClock.elapsedRealtime();
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The pong check runs 5 minutes after it is set, unless it is cancelled first.
		long futureAlarmTime = nowInMillis + TimeUnit.MINUTES.toMillis(5);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureAlarmTime, sender);
	}
}
