/*
 * Lets the user view and edit their notification preferences. setupViews builds the fixed ringtone
 * list, preloads its sounds and observes the user from UserViewModel. Each user response rebuilds
 * the NotificationSettingsAdapter rows from the user's NotificationSettings and starts the
 * scheduler service. Row taps arrive through NotificationSettingItemClickListener and either edit
 * the row item in place through a dialog or open a system settings screen whose result is read
 * back in onActivityResult. Saving folds the edited rows and ringtone choice into the settings
 * object, stores it locally, updates the notification channel on Android O and later, and sends it
 * to the server, after which a confirmation dialog closes the screen.
 */
package com.talveno.android.feature.account.settings.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.MenuItem
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.NotificationSettingItem
import com.talveno.android.data.models.NotificationSettingItemType
import com.talveno.android.data.models.NotificationSettings
import com.talveno.android.data.models.RingtoneModel
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.GameSoundManager
import com.talveno.android.utils.NotificationUtils

import timber.log.Timber

/**
 * Request codes that let onActivityResult tell the battery optimisation screen's result apart from
 * the channel settings screen's result.
 */
private const val REQUEST_BATTERY_OPTIMISATION = 129
private const val REQUEST_CODE_NOTIFICATION_DND = 130

class NotificationSettingsActivity : BaseActivity() {

   lateinit var userViewModel: UserViewModel

   /**
    * Set once a save starts, so every later user response, the save result included, shows the
    * confirmation dialog that closes the screen.
    */
   private var justSaved = false

   /**
    * Preloads the bundled ringtone sounds for previews; lastSoundId holds the id of the preview
    * played last so it can be stopped before the next one.
    */
   private var gameSoundManager: GameSoundManager? = null
   private var lastSoundId: Int? = null

   /**
    * Built in setupViews before the user is observed; the ringtone dialog and onSaveClick both
    * read and change the isSelected flags on these entries.
    */
   private lateinit var ringtoneList: List<RingtoneModel>

   /**
    * Looks the view up on every access. The casts on its adapter below rely on onUserResponse
    * having already set a NotificationSettingsAdapter.
    */
   private val notificationSettingList: ListView
      get() = findViewById(R.id.notificationSettingList)

   override fun initializeViewModels() {
      userViewModel = ViewModelProviders.of(this, viewModelFactory)
         .get(UserViewModel::class.java)
   }

   override fun setContentView() {
      setContentView(R.layout.activity_notification_settings)
   }

   override fun setupViews() {
      findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.notifications_settings)
      // The default entry has no sound id and plays the system notification sound; the others map
      // to raw resources. Every entry starts unselected.
      ringtoneList = listOf(
         RingtoneModel(
            "default",
            getString(R.string.ringtone_default),
            null,
            false
         ),
         RingtoneModel(
            "maramba",
            getString(R.string.ringtone_marimba),
            R.raw.maramba,
            false
         ),
         RingtoneModel(
            "ding",
            getString(R.string.ringtone_ding),
            R.raw.ding,
            false
         ),
         RingtoneModel(
            "bells",
            getString(R.string.ringtone_bells),
            R.raw.bells,
            false
         ),
         RingtoneModel(
            "electronic_alarm",
            getString(R.string.ringtone_electronic_alarm),
            R.raw.electronic_alarm,
            false
         ),
         RingtoneModel(
            "fanfare",
            getString(R.string.ringtone_fanfare),
            R.raw.fanfare,
            false
         ),
         RingtoneModel(
            "persistent_buzzer",
            getString(R.string.ringtone_persistent_buzzer),
            R.raw.persistent_buzzer,
            false
         ),
         RingtoneModel(
            "pill_bottle",
            getString(R.string.ringtone_pill_bottle),
            R.raw.pill_bottle,
            false
         )
      )
      // Must follow the list's creation, since it reads each entry's sound id.
      loadRingtoneSounds()

      showLoading()

      // The observer fires for the first load; that response hides the loading state set just
      // above.
      userViewModel.getUserWithBehavior()?.observe(this, Observer {
         onUserResponse(it!!)
      })

      findViewById<Button>(R.id.saveBtn).setOnClickListener {
         onSaveClick()
      }
   }

   /**
    * Handles both the initial load and each save result. When the user has no settings data, DND
    * detection uses default NotificationSettings but the list is empty.
    */
   private fun onUserResponse(userResponse: ApiResponse<User>) {
      hideLoading()

      val currentSettings = userResponse.data?.notificationSettings ?: NotificationSettings()

      Timber.d("Current user settings: $currentSettings")

      val settingList = userResponse.data?.notificationSettings?.getSettingList(this, ringtoneList, getDNDFlag(currentSettings)) ?: emptyList()
      val adapter = NotificationSettingsAdapter(settingList, this)
      adapter.notificationSettingItemClickListener = object : NotificationSettingItemClickListener {
         override fun onItemClick(currentItem: NotificationSettingItem) {
            onNotificationSettingItemClick(currentItem)
         }
      }

      notificationSettingList.adapter = adapter

      // Start the notification scheduler service
      val schedulerIntent = NotificationSchedulerService.createIntent(this)
      // Started on every response, so it runs again after each save.
      startService(schedulerIntent)

      if (justSaved) {
         val dialog = ConfirmationDialogFragment.newInfoInstance(
                  null,
                  getString(R.string.notification_setting_confirmation_message),
                  getString(R.string.ok),
                  null)

         // OK closes the screen; there is no negative action.
         dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
               finish()
            }

            override fun onNegativeClick() {}
         })


         showDialog(dialog)
      }
   }

   /**
    * Reports whether the app's notification channel may bypass Do Not Disturb. On Android O and
    * later, the channel id comes from the stored "PerxChannel" id when present, and otherwise from
    * creating a channel for the current settings; the matching system channel's canBypassDnd is
    * returned. Below O, or when no system channel has that id, the result is false.
    */
   private fun getDNDFlag(currentSettings: NotificationSettings): Boolean{
      val perxChannel = localDataManager.getObject<String>(
          "PerxChannel",
          String::class.java
      )

      var channelId: String? = null

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         channelId = if (perxChannel != null){
            // If we have a stored channel id, always use this
            NotificationUtils.getChannelIdFromId(perxChannel, currentSettings)
         }else{
            //Else, if no existing id, create one from the current settings
            NotificationUtils.createOrUpdateChannel(currentSettings)
         }
      }

      val notificationManager = TalveNoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         notificationManager.notificationChannels.forEach {
            if (it.id == channelId) {
               return it.canBypassDnd()
            }
         }
      }
      return false
   }

   private fun onSaveClick() {
      val oldSettings = userViewModel.getUserWithBehavior()?.value?.data?.notificationSettings

      Timber.d("Old settings: $oldSettings")

      // apply mutates the settings object read from the user LiveData and returns that same
      // object, so newSettings is the loaded object with the adapter's rows and ringtone choice
      // folded in; the old settings are logged before this happens.
      val newSettings = userViewModel.getUserWithBehavior()?.value?.data?.notificationSettings
          ?.apply {
              updateSettings(
                  (notificationSettingList.adapter as NotificationSettingsAdapter).settingItems,
                  ringtoneList
              )
          }

      Timber.d("New Settings: $newSettings")

      // Nothing is saved when the user has no settings loaded.
      newSettings?.let {
         showLoading()

         // Only a bundled ringtone is stored by id. Choosing the default, which has no sound id,
         // or choosing nothing removes the key. For example, picking bells saves R.raw.bells, and
         // picking default afterwards deletes it.
         val ringtone = ringtoneList.firstOrNull { it.isSelected && it.soundId != null }

         if (ringtone != null) {
            localDataManager.saveObject("keyRingtoneId", ringtone.soundId!!)
         } else {
            localDataManager.removeObject("keyRingtoneId")
         }

         // The local copy and, on O and later, the notification channel are updated before the
         // server call, so they hold the new settings while the request is pending.
         localDataManager.saveObject("keyNotificationSettings", it)

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              Timber.d("Updating main channel")
              NotificationUtils.createOrUpdateChannel(it)
          }

         justSaved = true

         // The result goes through onUserResponse, which rebuilds the list and, because justSaved
         // is set, shows the confirmation.
         userViewModel
            .updateUserSettings(it).observe(this, Observer { userResponse ->
               onUserResponse(userResponse)
            })
      }
   }

   /**
    * Compares the adapter's edited rows with the loaded settings. With unsaved changes the user
    * picks save or discard, and discard closes without saving. A null settings object counts as
    * unchanged.
    */
   override fun onBackPressed() {
      val settingsChanged = userViewModel.getUserWithBehavior()?.value?.data?.notificationSettings
         ?.settingsChanged((notificationSettingList.adapter as NotificationSettingsAdapter).settingItems) == true

      if (settingsChanged) {
         val dialog = ConfirmationDialogFragment.newInfoInstance(
                  getString(R.string.unsaved_changes),
                  getString(R.string.unsaved_changes_explanation),
                  getString(R.string.save),
                  getString(R.string.dismiss_changes))

         dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
               onSaveClick()
            }

            override fun onNegativeClick() {
               finish()
            }
         })

         showDialog(dialog)
      } else {
         super.onBackPressed()
      }
   }

   /**
    * Routes row taps by type. The two minute pickers change the item in place and refresh the
    * list, and nothing is stored until save. The battery and DND rows open system screens whose
    * results arrive in onActivityResult.
    */
   private fun onNotificationSettingItemClick(currentItem: NotificationSettingItem) {
      when (currentItem.type) {
         NotificationSettingItemType.NOTIFICATION_FOLLOW_UP_REMINDERS -> {
            val listItems = arrayOf<CharSequence>(
                    getString(R.string.never),
                    getString(R.string.after_x_minutes, 5),
                    getString(R.string.after_x_minutes, 10),
                    getString(R.string.after_x_minutes, 15),
                    getString(R.string.after_x_minutes, 30))

            val mBuilder = AlertDialog.Builder(this)
            mBuilder.setItems(listItems) { dialog, which ->
               Timber.d("The selected option is: ${listItems[which]}")

               // Maps the dialog index to minutes. For example, index 2 ("after 10 minutes") gives
               // 10, and index 0 gives 0, which the adapter shows as never.
               val value = when(which) {
                  0 -> 0
                  1 -> 5
                  2 -> 10
                  3 -> 15
                  else -> 30
               }

               currentItem.valueIntSelected = value
               (notificationSettingList.adapter as BaseAdapter).notifyDataSetChanged()
            }

            val mDialog = mBuilder.create()
            mDialog.show()
         }
         NotificationSettingItemType.NOTIFICATION_SNOOZE_TIMEFRAME -> {
            val listItems = arrayOf<CharSequence>(
                    getString(R.string.x_minutes, 5),
                    getString(R.string.x_minutes, 10),
                    getString(R.string.x_minutes, 15),
                    getString(R.string.x_minutes, 30))

            val mBuilder = AlertDialog.Builder(this)
            mBuilder.setItems(listItems) { dialog, which ->
               Timber.d("The selected option is: ${listItems[which]}")

               // Snooze has no never option, so index 0 is 5 minutes and index 3 is 30.
               val value = when(which) {
                  0 -> 5
                  1 -> 10
                  2 -> 15
                  else -> 30
               }

               currentItem.valueIntSelected = value
               (notificationSettingList.adapter as BaseAdapter).notifyDataSetChanged()
            }

            val mDialog = mBuilder.create()
            mDialog.show()
         }
         NotificationSettingItemType.NOTIFICATION_ON_TIME -> {
           onPowerSaverToggle()
         }
         NotificationSettingItemType.NOTIFICATION_SOUND -> {
            showNotificationSoundDialog()
         }
         NotificationSettingItemType.NOTIFICATION_OVERRIDE_DO_NOT_DISTURB -> {
            Timber.d("OVERRIDING DO NOT DISTURB")
            openNotificationChannelActivity()
         }
         else -> {}
      }
   }

    /**
     * Opens the system settings for the stored channel so the user can change its DND override.
     * Below Android O, or with no stored channel id, nothing happens.
     */
    private fun openNotificationChannelActivity(){

        val perxChannel = localDataManager
            .getObject<String>("PerxChannel", String::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (perxChannel != null){
                val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, perxChannel)
                startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_DND)
            }
        }
    }

   /**
    * Loads only entries with a sound id, because the default entry plays through RingtoneManager
    * instead.
    */
   private fun loadRingtoneSounds() {
      gameSoundManager = GameSoundManager(this)

      ringtoneList.filter { it.soundId != null }.forEach {
         gameSoundManager?.loadSound(it.soundId!!)
      }
   }

   private fun showNotificationSoundDialog() {
      // The value is -1 when no ringtone is selected, which opens the dialog with no entry
      // checked.
      val selectedIndex = ringtoneList.indexOfFirst { it.isSelected }

      val mBuilder = AlertDialog.Builder(this)
      val dialog = mBuilder
         .setSingleChoiceItems(ringtoneList.map { it.name }.toTypedArray(), selectedIndex) { dialog, which ->
            playSound(ringtoneList[which])
         }
         .setPositiveButton(getString(R.string.select)) { dialog, which ->
            ringtoneList.forEach { it.isSelected = false }
            // The checked entry in the dialog is the one selected. With no checked entry, none is.
            val checkedPosition = (dialog as AlertDialog).listView.checkedItemPosition
            // checkedItemPosition is -1 with no checked entry; getOrNull turns that into null
            // instead of throwing, and the sound row then falls back to the default ringtone's
            // name.
            val selectedRingtone = ringtoneList.getOrNull(checkedPosition)
            selectedRingtone?.isSelected = true

            val selectedSoundItem = (notificationSettingList.adapter as NotificationSettingsAdapter)
                    .settingItems.firstOrNull {
                       it.type == NotificationSettingItemType.NOTIFICATION_SOUND
                    }

            selectedSoundItem?.valueStringSelected = selectedRingtone?.name ?: getString(R.string.ringtone_default)
            (notificationSettingList.adapter as BaseAdapter).notifyDataSetChanged()
         }
         .create()
      dialog.show()
   }

   /**
    * Only acts on Android M and later. If the app already ignores battery optimisation, the user
    * is told how to restore it; otherwise the system request dialog opens and its outcome is
    * handled in onActivityResult.
    */
   private fun onPowerSaverToggle(){
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           val isOptimisationOff = NotificationUtils.isIgnoringBatteryOptimization(this)
           val uri = Uri.parse("package:$packageName")

           if (isOptimisationOff) {
               //If the setting is OFF, let user know how to turn it on back
               Timber.d("BATTERY OPTIMISATION IS OFF")
               showMessage(
                   getString(R.string.battery_optimization),
                   getString(R.string.battery_optimization_add_back)
               )
           } else {
               //If the setting is ON, show permission dialog
               Timber.d("BATTERY OPTIMISATION IS ON")
               val intent = Intent()
               intent.action =
                   Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
               intent.data = uri
               startActivityForResult(
                   intent,
                   REQUEST_BATTERY_OPTIMISATION
               )
           }
       }
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       when(requestCode){

           // Re-reads the real battery state rather than using resultCode, sets the on-time row to
           // match, and logs whether the user allowed or denied the exemption.
           REQUEST_BATTERY_OPTIMISATION -> {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // Update the list with proper value
                   val isOptimisationOff =
                       NotificationUtils.isIgnoringBatteryOptimization(this)

                   val batteryItem = (notificationSettingList.adapter as NotificationSettingsAdapter)
                       .settingItems.firstOrNull {
                           it.type == NotificationSettingItemType.NOTIFICATION_ON_TIME
                       }

                   batteryItem?.isOn = isOptimisationOff

                   (notificationSettingList.adapter as BaseAdapter).notifyDataSetChanged()

                   // Log toggle event
                   AnalyticsHelper.trackEvent(
                       AnalyticsEvents.TURN_OFF_BATTERY_OPTIMIZATION,
                       hashMapOf(
                           AnalyticsProperty.OPTION_SELECTED to if (isOptimisationOff) "Allow" else "Deny"
                       )
                   )
               }
           }

           // Recomputes the DND flag from the system channel after the user returns from channel
           // settings, using default settings when no user data is loaded.
           REQUEST_CODE_NOTIFICATION_DND -> {
               Timber.d("On activity result $requestCode")

               val currentSettings = userViewModel.getUserWithBehavior()?.value?.data?.notificationSettings
                       ?: NotificationSettings()

               val dndInspectCurrentFlag = getDNDFlag(currentSettings)
               //Update switch value

               val dndItem = (notificationSettingList.adapter as NotificationSettingsAdapter)
                   .settingItems.firstOrNull {
                       it.type == NotificationSettingItemType.NOTIFICATION_OVERRIDE_DO_NOT_DISTURB
                   }

               dndItem?.isOn = dndInspectCurrentFlag
               (notificationSettingList.adapter as BaseAdapter).notifyDataSetChanged()
           }
       }
       super.onActivityResult(requestCode, resultCode, data)
   }

   /**
    * The toolbar's up arrow goes through onBackPressed, so unsaved changes are checked there too.
    */
   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      when (item.itemId) {
         android.R.id.home -> {
            onBackPressed()
            return true
         }
         else -> {
            return super.onOptionsItemSelected(item)
         }
      }
   }

   /**
    * Stops the preview stored in lastSoundId before playing the new one. Entries without a sound
    * id play the system default notification sound through RingtoneManager, and any exception from
    * that lookup or playback is ignored.
    */
   private fun playSound(ringtone: RingtoneModel) {
      lastSoundId?.let { gameSoundManager?.stopSound(it) }

      if (ringtone.soundId != null) {
         lastSoundId = ringtone.soundId
         gameSoundManager?.playSound(ringtone.soundId, 0)
      } else {
         // The default ringtone has no sound id, so clear the last choice
         lastSoundId = null
         try {
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(this, notification)
            r.play()
         } catch (e: Exception) {}
      }
   }

}
