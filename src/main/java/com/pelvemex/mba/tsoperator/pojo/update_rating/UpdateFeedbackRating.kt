/*
 * Holds only the message returned after a rating update.
 */
package com.pelvemex.mba.tsoperator.pojo.update_rating

class UpdateFeedbackRating {
    var message: String? = null
}
