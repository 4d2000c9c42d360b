/*
 * Data class pairing an int id with a mobile number, defaulting to 0 and empty.
 */
package com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request

data class SendOTPToTransferSmartMileRequest(var id: Int = 0, var mobileNumber: String = "")
