package com.pelvemex.mba.tsoperator.listener

/**
 * Receives the outcome of a request made through ApiRepo.callRetrofit. [url] is the request string
 * the caller passed in, so one listener can tell its requests apart.
 */
interface ApiListener {

    /** The server answered with success; [response] is the converted body. */
    fun success(url: String, response: Any)

    /** The server answered with an error; [error] is its message. */
    fun error(error: String)

    /** The request could not be made or its answer could not be read. */
    fun failure(message: String, url: String)
}
