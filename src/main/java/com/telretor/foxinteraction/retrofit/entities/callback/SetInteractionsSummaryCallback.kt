package com.telretor.foxinteraction.retrofit.entities.callback

import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * Answer of addInteractionsToQueue; only the envelope, which the app never reads.
 */
class SetInteractionsSummaryCallback: Callback ()
