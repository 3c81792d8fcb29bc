/*
 * Copies saved favorites into the phone contacts in the background, then reloads contacts and
 * reports completion through a callback. startContactsSync stores the callback and launches
 * startConverting on a new Main scope whose handler logs uncaught errors. startConverting walks
 * the favorites on the IO dispatcher, adds each one through BankService, and then deletes it or
 * marks it for retry. It finally calls getContacts, which reloads contacts and invokes the stored
 * callback on Main, so startContactsSync must run before either of the other two.
 */
package com.app.contacts.sync.utils

import android.content.Context
import com.ellevio.mobilebankansar.BankService
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication
import com.ellevio.mobilebankansar.model.room.FavoriteRoom
import com.ellevio.mobilebankansar.utils.AppUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * this class is used to sync favorites with phone contacts.
 * it runs in background.
 */

object ContactsBackgroundSync : CoroutineScope {
    /**
     * Logs any exception that escapes a coroutine launched with this element, so a failed sync is
     * recorded instead of crashing the app.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.logException(exception)
        }
    }

    /**
     * Set only by startContactsSync; reading it before then throws, because it is lateinit.
     */
    private lateinit var contactsCallback: ContactsCallback

    /**
     * Main dispatcher combined with the sync job and the exception handler.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + syncContactsJob + exceptionHandler

    private lateinit var syncContactsJob: Job

    /**
     * Load failures are logged and swallowed, so the callback below still fires on Main whether or
     * not contacts were reloaded.
     */
    suspend fun getContacts(context: Context) {
        try {

            withContext(Dispatchers.IO) {
                BankService.getInstance(context).loadContacts()
            }
        } catch (e: Exception) {
            AppUtils.logException(e)
        }
        withContext(Dispatchers.Main) {
            contactsCallback.contactsSynced()
        }
    }

    /**
     * Gives each favorite at most one add attempt. An item is tried only while retryCount is below
     * 1, and a failure raises it to 1. On the next run that item falls to the final else branch
     * and is deleted, unless it is a card service card.
     */
    private suspend fun startConverting() {
        var context = HamrahBankAnsarApplication.getContext()
        val cardServiceCards = HamrahBankAnsarApplication.getInstance().database.favoriteDao().selectCardServiceCards()
        // The list returned for sync must be mutable, because card service cards are appended to
        // it below.
        val favories = HamrahBankAnsarApplication.getInstance().database.favoriteDao().selectForSync()
        for (item in cardServiceCards) {
            if (!item.isSrc) // only card service cards that are not source cards are synced
                favories.add(item)
        }
        // With nothing to sync, contacts are still reloaded so that the callback is reached.
        if (favories.size == 0) {
            getContacts(context = context)
        } else {
            withContext(Dispatchers.IO) {
                for (item in favories) {
                    // Card numbers are compared and saved without spaces; for example, "1234 5678"
                    // becomes "12345678" before the duplicate lookup.
                    var number = if (item.type.toString() == FavoriteRoom.Type.CARD.name || item.type.toString() == FavoriteRoom.Type.CARDSERVICE_CARD.name)
                        item.number.split(" ").joinToString(separator = "")
                    else item.number
                    // A favorite whose number already exists as a contact detail is treated as a
                    // duplicate: it is only flagged as updated, and no contact is added.
                    val details = HamrahBankAnsarApplication.getInstance().database.contactDetailDao().selectByValue(number)
                    if (details.size > 0) {
                        AppUtils.logDebug("saaveeee favvv 2 = " + item.name + " - " + item.number + " is Duplicate")
                        item.setIsUpdated(true)
                    } else if (!item.isUpdated && item.retryCount < 1) {
                        AppUtils.logDebug("saaveeee favvv222 = " + com.google.gson.Gson().toJson(item))
                        try {
                            val uid: String = withContext(Dispatchers.IO) {
                                var name = AppUtils.replaceNonAllowedWithSpace(item.name, "NAME")
                                val limitedNam: String = AppUtils.truncateByInputType(name, "NAME")
                                AppUtils.logDebug("saaveeee name = " + item.name)
                                AppUtils.logDebug("saaveeee cleanedName = " + name)
                                AppUtils.logDebug("saaveeee LimitedName = " + limitedNam)
                                // The returned uid links the contact detail added in the next
                                // block to this new contact.
                                BankService.getInstance(context).addContact(limitedNam, "", "", "", "-1")
                            }
                            try {

                                withContext(Dispatchers.IO) {
                                    // The favorite's type name decides which characters are
                                    // allowed in the number and how far it is truncated.
                                    val cleanedNumber: String = AppUtils.replaceNonAllowedWithSpace(number, item.type.name)
                                    val limitedNumber: String = AppUtils.truncateByInputType(cleanedNumber, item.type.name)
                                    BankService.getInstance(context).addContactDetail(uid, "-1", item.type.toString(), limitedNumber, item.type.name, "")
                                    AppUtils.logDebug("saaveeee favvv 2 =  - " + item.number + " is Saved :))")
                                    item.setIsUpdated(true)

                                    // Card service cards stay in the favorites table after a
                                    // successful save; other favorites are removed once copied.
                                    if (item.type != FavoriteRoom.Type.CARDSERVICE_CARD)
                                        HamrahBankAnsarApplication.getInstance().database.favoriteDao().delete(item)
                                }


                            } catch (e: Exception) {
                                AppUtils.logDebug("saaveeee favvv 3 =  - " + item.number + " is Not Saved :((")
                                try {
                                    // A failed detail save either deletes the favorite or
                                    // increments retryCount and persists it, so the next run skips
                                    // the add.
                                    if (item.retryCount >= 1 && item.type != FavoriteRoom.Type.CARDSERVICE_CARD) {
                                        HamrahBankAnsarApplication.getInstance().database.favoriteDao().delete(item)
                                    } else {
                                        item.retryCount++
                                        HamrahBankAnsarApplication.getInstance().database.favoriteDao().update(item)
                                    }
                                } catch (e: Exception) {
                                    AppUtils.logException(e)
                                }
                            }
                        } catch (e: Exception) {
                            // Applies the same retry rule as above, for a failure while adding the
                            // contact itself.
                            AppUtils.logDebug("saaveeee favvv 4 = " + item.name + " - " + item.number + " is Not Saved :((")
                            try {
                                if (item.retryCount >= 1 && item.type != FavoriteRoom.Type.CARDSERVICE_CARD) {
                                    HamrahBankAnsarApplication.getInstance().database.favoriteDao().delete(item)
                                } else {
                                    item.retryCount++
                                    HamrahBankAnsarApplication.getInstance().database.favoriteDao().update(item)
                                }
                            } catch (e: Exception) {
                                AppUtils.logException(e)
                            }
                        }
                    } else {
                        // Removes favorites that are already flagged as updated or have used their
                        // one attempt, except card service cards.
                        if (item.type != FavoriteRoom.Type.CARDSERVICE_CARD)
                            HamrahBankAnsarApplication.getInstance().database.favoriteDao().delete(item)
                    }
                }
                // Runs after every favorite has been processed; getContacts switches to Main
                // itself before invoking the callback.
                getContacts(context = context)
            }
        }
    }

    /**
     * Each call starts a new scope with no stored Job, so earlier syncs are not cancelled and can
     * overlap.
     */
    fun startContactsSync(contactsCallback: ContactsCallback) {
        AppUtils.logDebug("contacts start")
        this.contactsCallback = contactsCallback
        CoroutineScope(Dispatchers.Main + exceptionHandler).launch {
            startConverting()
        }
    }


}
