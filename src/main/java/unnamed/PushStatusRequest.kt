/*
 * Mutable holder for one push status report. The sdk is fixed at construction; the other fields
 * are set with setters before PushHttpManager.reportStatus reads each getter into the query.
 * position starts at 1, and reportType and order start at 0. reportType has no setter, so every
 * report sends 0.
 */
package unnamed

class PushStatusRequest(private var sdk: String) {

    private var pushId: String? = null
    private var token: String? = null
    private var messageId: String? = null
    private var rid: String? = null
    private var position = DEFAULT_POSITION
    private var reportType = DEFAULT_REPORT_TYPE
    /**
     * show only requests the show=1 query value; reportStatus also requires notifications to be
     * enabled.
     */
    private var show: Boolean = false
    private var order: Int = 0

    fun getPushId(): String? {
        return pushId
    }

    fun setPushId(pushId: String?) {
        this.pushId = pushId
    }

    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun getMessageId(): String? {
        return messageId
    }

    fun setMessageId(messageId: String?) {
        this.messageId = messageId
    }

    fun getRid(): String? {
        return rid
    }

    fun setRid(rid: String?) {
        this.rid = rid
    }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getReportType(): Int {
        return reportType
    }

    fun isShow(): Boolean {
        return show
    }

    fun setShow(show: Boolean) {
        this.show = show
    }

    fun getOrder(): Int {
        return order
    }

    fun setOrder(order: Int) {
        this.order = order
    }

    fun getSdk(): String {
        return sdk
    }

    companion object {

        private var sdkName = ""

        private val DEFAULT_TYPE = 0

        private var DEFAULT_POSITION = 1
        private val DEFAULT_REPORT_TYPE = 0
        private val DEFAULT_ORDER = 1

        fun getSdkName(): String {
            return sdkName
        }

        fun getDefaultType(): Int {
            return DEFAULT_TYPE
        }
    }

}
