/*
 * Holds identifiers, version details and merchant contact fields as plain strings. Every field,
 * including the nested MerchantData, defaults to an empty string, so an instance can be built with
 * no arguments.
 */
package gr.fentano.paymentconnector.payment.model

data class AppInformationResponse(
    val etid: String = "",
    val eid: String = "",
    val tid: String = "",
    val merchantData: MerchantData = MerchantData(),
    val versionName: String = "",
    val versionCode: String = "",
) {
    data class MerchantData(
        val name: String = "",
        val address: String = "",
        val city: String = "",
        val postCode: String = "",
        val country: String = "",
        val phone: String = ""
    )
}
